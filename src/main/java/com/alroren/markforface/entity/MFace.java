/*
 * Turns one face object from a JSON response into a serializable record. The constructor reads
 * every value once, and the getters only return what it stored.
 */
package com.alroren.markforface.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Built from one face object of the JSON response.
 */
public class MFace implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	float eyeW, mouthW, smiling;
	
	int age, ageRange;
	
	String gender, faceId;
	
	public MFace(JSONObject face){
		
		faceId = face.optString("face_id");
		
		JSONObject position = face.optJSONObject("position");
		
		// The position object and each point in it must be present: optJSONObject gives null for a
		// missing key, and the chained call then throws. A missing x becomes NaN.
		float mouthR = (float) position.optJSONObject("mouth_right").optDouble("x");
		float mouthL = (float) position.optJSONObject("mouth_left").optDouble("x");
		
		// Width is the right x minus the left x, for example 60.5 - 40.0 = 20.5, and it goes
		// negative if the two points are swapped.
		mouthW = mouthR - mouthL;
		
		eyeW = (float) (position.optJSONObject("eye_right").optDouble("x") - position.optJSONObject("eye_left").optDouble("x"));
		
		// 属性
		JSONObject attribute = face.optJSONObject("attribute");
		
		// optInt yields 0 when value or range is absent, but the age object itself must exist.
		age = attribute.optJSONObject("age").optInt("value");
		ageRange = attribute.optJSONObject("age").optInt("range");
		
		smiling = (float) attribute.optJSONObject("smiling").optDouble("value");
		
		gender = attribute.optJSONObject("gender").optString("value");
	}
	
	public String getFaceId(){
		return faceId;
	}
	
	public String getGender(){
		return this.gender;
	}
	
	public int getAge(){
		return this.age;
	}
	
	public float getMouthW(){
		return mouthW;
	}
	
	public float getEyeW(){
		return this.eyeW;
	}
	
	public float getSmiling(){
		return this.smiling;
	}
	
	public int getAgeRange(){
		return this.ageRange;
	}

}
