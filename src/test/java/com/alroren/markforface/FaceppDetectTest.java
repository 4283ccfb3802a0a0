package com.alroren.markforface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class FaceppDetectTest extends AppTest {
	private final List<Integer> whats = new ArrayList<Integer>();
	private final List<JSONObject> results = new ArrayList<JSONObject>();
	private final FaceppDetect detect = new FaceppDetect(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			whats.add(msg.what);
			results.add((JSONObject) msg.obj);
		}
	});

	private JSONObject next() throws InterruptedException {
		final int count = results.size();
		waitFor(() -> results.size() > count);
		return results.get(count);
	}

	@Test
	public void compareGivesSimilarityOfDetectedFacesOrNull() throws Exception {
		detect.detect(picture(Color.rgb(255, 45, 0)), 7);
		String first = next().getJSONArray("face").getJSONObject(0).getString("face_id");
		detect.detect(picture(Color.rgb(0, 200, 255)), 7);
		String second = next().getJSONArray("face").getJSONObject(0).getString("face_id");
		assertEquals(7, (int) whats.get(1));

		detect.compare(first, second);
		double similarity = next().getDouble("similarity");
		assertTrue(similarity >= 0 && similarity < 100);
		assertEquals(1343, (int) whats.get(2));

		detect.compare(first, "no-such-face");
		assertNull(next());
		assertEquals(1343, (int) whats.get(3));
	}
}
