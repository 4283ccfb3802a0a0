package com.alroren.markforface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import java.io.File;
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
		assertEquals(0, Util.getFileSize(Util.cachePath));

		about.findViewById(R.id.about_feedback_btn).performClick();
		assertTrue(ShadowLog.getLogsForTag("FeedbackAgent").size() == 1);
	}
}
