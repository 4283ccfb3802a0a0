package com.alroren.markforface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.alroren.markforface.entity.MFace;
import com.alroren.markforface.libs.SDK16;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends AppTest {

	@Test
	public void launcherOpensWithImageLoaderReady() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		assertEquals("测颜值", home.getActionBar().getTitle());
		assertTrue(ImageLoader.getInstance().isInited());
	}

	private HomeActivity pick(int color) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_album_btn).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(savePicture(color))));
		return home;
	}

	@Test
	public void pickedPhotoIsScoredOnResultScreen() throws Exception {
		pick(Color.rgb(255, 45, 0));
		Intent result = waitForStart(ResultActivity.class);
		MFace face = (MFace) result.getSerializableExtra("face");
		assertEquals("Female", face.getGender());
		assertEquals(22, face.getAge(), 1);
		assertTrue(new File(result.getStringExtra("file_src")).length() > 0);
		assertEquals(0, result.getIntExtra("score", -1));
	}

	@Test
	public void photoWithoutFaceOrNetworkEndsInToast() throws Exception {
		pick(Color.WHITE);
		waitFor(() -> "没有检测到人脸，请换张照片试试！".equals(toast()));

		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		pick(Color.RED);
		assertEquals("当前网络不可用！", toast());
	}

	@Test
	public void postOnAnimationRunsOnNextFrame() {
		View view = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.home_camera_btn);
		final boolean[] ran = new boolean[1];
		SDK16.postOnAnimation(view, () -> ran[0] = true);
		assertTrue(!ran[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(ran[0]);
	}
}
