package com.alroren.markforface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class AboutActivityTest extends AppTest {

	@Test
	public void showsVersionAndCacheSizeAndClearsCache() throws Exception {
		new File(Util.cachePath).mkdirs();
		RandomAccessFile cached = new RandomAccessFile(new File(Util.cachePath, "cached-image"), "rw");
		cached.setLength(2 * 1048576L + 10);
		cached.close();

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("v" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
				((TextView) about.findViewById(R.id.about_version_textV)).getText().toString());
		final Button clear = (Button) about.findViewById(R.id.about_clear_cache_btn);
		assertEquals("清除缓存（2MB）", clear.getText().toString());

		clear.performClick();
		waitFor(() -> "清除缓存（0MB）".equals(clear.getText().toString()));
		assertTrue(!new File(Util.cachePath, "cached-image").exists());

		about.findViewById(R.id.about_feedback_btn).performClick();
		assertTrue(ShadowLog.getLogsForTag("FeedbackAgent").size() == 1);
	}

	@Test
	public void discCacheDropsOldestImagesBeyond100MB() throws Exception {
		DiskCache cache = ImageLoader.getInstance().getDiscCache();
		File image = new File(app.getFilesDir(), "image");
		RandomAccessFile data = new RandomAccessFile(image, "rw");
		data.setLength(60 * 1048576L);
		data.close();
		for (String uri : new String[] {"http://a/1.jpg", "http://a/2.jpg"}) {
			FileInputStream in = new FileInputStream(image);
			cache.save(uri, in, null);
			in.close();
		}
		waitFor(() -> Util.getFileSize(Util.cachePath) < 100 * 1048576L);
		assertTrue(cache.get("http://a/2.jpg").exists());
		ImageLoader.getInstance().clearDiscCache();
	}
}
