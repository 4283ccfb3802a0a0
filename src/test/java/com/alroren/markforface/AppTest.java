package com.alroren.markforface;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.apicloud.stub.ApiCloudServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test against a fresh data-service stand-in that MHttpClient is pointed at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected ApiCloudServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = new ApiCloudServer("YOUR_APICLOUD_APP_ID", "YOUR_APICLOUD_APP_KEY");
		System.setProperty("apicloud.url", server.url());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected Intent waitForStart(Class<? extends Activity> type) throws InterruptedException {
		final Intent[] started = new Intent[1];
		waitFor(() -> {
			Intent i = nextStarted();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
				started[0] = i;
			}
			return started[0] != null;
		});
		return started[0];
	}

	/** A face in Face++'s detect form; the mouth is half as wide as the eyes are apart. */
	protected static JSONObject face(double smiling, int age) throws Exception {
		JSONObject position = new JSONObject()
				.put("eye_left", new JSONObject().put("x", 30)).put("eye_right", new JSONObject().put("x", 70))
				.put("mouth_left", new JSONObject().put("x", 40)).put("mouth_right", new JSONObject().put("x", 60));
		JSONObject attribute = new JSONObject()
				.put("smiling", new JSONObject().put("value", smiling))
				.put("age", new JSONObject().put("value", age).put("range", 5))
				.put("gender", new JSONObject().put("value", "Female"));
		return new JSONObject().put("face_id", "f" + smiling + age).put("position", position).put("attribute", attribute);
	}

	/** A white picture, with a square of the given colour in its middle unless it is white too. */
	protected static Bitmap picture(int color) {
		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(color);
		canvas.drawRect(50, 50, 150, 150, paint);
		return bmp;
	}

	protected File savePicture(int color) throws Exception {
		File file = new File(app.getFilesDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(file);
		picture(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}
}
