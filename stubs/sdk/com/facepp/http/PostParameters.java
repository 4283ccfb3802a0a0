// Stand-in for the Face++ SDK (not served by any registry here): a request's parameters.
package com.facepp.http;

public class PostParameters {
	byte[] img;
	String faceId1, faceId2;

	public PostParameters setImg(byte[] img) {
		this.img = img;
		return this;
	}

	public PostParameters setFaceId1(String id) {
		faceId1 = id;
		return this;
	}

	public PostParameters setFaceId2(String id) {
		faceId2 = id;
		return this;
	}
}
