// Stand-in for the Face++ SDK and its face-analysis service (neither can be had here). It finds
// one face as the box of the pixels that differ from the background colour at (0,0), derives the
// attributes from the box's mean colour, and keeps each face it found for recognitionCompare.
package com.facepp.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facepp.error.FaceppParseException;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequests {
	private static final Map<String, JSONObject> FACES = new HashMap<String, JSONObject>();

	public HttpRequests(String key, String secret, boolean isCN, boolean isDebug) {
	}

	public JSONObject detectionDetect(PostParameters params) throws FaceppParseException {
		Bitmap bmp = params.img == null ? null : BitmapFactory.decodeByteArray(params.img, 0, params.img.length);
		if (bmp == null) {
			throw new FaceppParseException("IMAGE_ERROR_UNSUPPORTED_FORMAT");
		}
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		int left = w, top = h, right = -1, bottom = -1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (differs(px[y * w + x], px[0])) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		try {
			JSONObject result = new JSONObject().put("img_width", w).put("img_height", h);
			JSONArray faces = new JSONArray();
			result.put("face", faces);
			if (right < 0) {
				return result;
			}
			long r = 0, g = 0, b = 0;
			for (int y = top; y <= bottom; y++) {
				for (int x = left; x <= right; x++) {
					int c = px[y * w + x];
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
			}
			long n = (long) (right - left + 1) * (bottom - top + 1);
			r /= n;
			g /= n;
			b /= n;
			float bw = right - left + 1, bh = bottom - top + 1;
			JSONObject position = new JSONObject()
					.put("center", point(left + bw / 2, top + bh / 2, w, h))
					.put("width", 100f * bw / w).put("height", 100f * bh / h)
					.put("eye_left", point(left + bw * 0.3f, top + bh * 0.4f, w, h))
					.put("eye_right", point(left + bw * 0.7f, top + bh * 0.4f, w, h))
					.put("mouth_left", point(left + bw * 0.35f, top + bh * 0.75f, w, h))
					.put("mouth_right", point(left + bw * 0.65f, top + bh * 0.75f, w, h));
			JSONObject attribute = new JSONObject()
					.put("smiling", new JSONObject().put("value", 100.0 * r / 255))
					.put("age", new JSONObject().put("value", 15 + 40 * g / 255).put("range", 5))
					.put("gender", new JSONObject().put("value", r > b ? "Female" : "Male"));
			String faceId = digest(params.img);
			faces.put(new JSONObject().put("face_id", faceId).put("position", position).put("attribute", attribute));
			synchronized (FACES) {
				FACES.put(faceId, attribute);
			}
			return result;
		} catch (JSONException e) {
			throw new FaceppParseException(e.getMessage());
		}
	}

	public JSONObject recognitionCompare(PostParameters params) throws FaceppParseException {
		JSONObject a, b;
		synchronized (FACES) {
			a = FACES.get(params.faceId1);
			b = FACES.get(params.faceId2);
		}
		if (a == null || b == null) {
			throw new FaceppParseException("INVALID_FACE_ID");
		}
		double similarity = 100 - Math.abs(value(a, "age") - value(b, "age"))
				- Math.abs(value(a, "smiling") - value(b, "smiling")) / 2;
		try {
			return new JSONObject().put("similarity", Math.max(0, similarity));
		} catch (JSONException e) {
			throw new FaceppParseException(e.getMessage());
		}
	}

	private static double value(JSONObject attribute, String name) {
		return attribute.optJSONObject(name).optDouble("value");
	}

	private static boolean differs(int c, int bg) {
		for (int shift = 0; shift <= 16; shift += 8) {
			if (Math.abs(((c >> shift) & 0xff) - ((bg >> shift) & 0xff)) > 32) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject point(float x, float y, int w, int h) throws JSONException {
		return new JSONObject().put("x", 100f * x / w).put("y", 100f * y / h);
	}

	private static String digest(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte v : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", v));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
