/*
 * Holds one score record built from a JSON object: id, user id, username, score and the URL nested
 * under image.
 */
package com.alroren.markforface.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class MFaceScore implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String userId;
	private String username;
	private String imageUrl;
	private int score;

	public MFaceScore(JSONObject jObject) {
		id = jObject.optString("id");
		userId = jObject.optString("userId");
		username = jObject.optString("username");
		// The image object must be present, or the optString call on the null result throws.
		imageUrl = jObject.optJSONObject("image").optString("url");
		score = jObject.optInt("score");
	}

	public String getId() {
		return id;
	}

	public int getScore() {
		return score;
	}

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
