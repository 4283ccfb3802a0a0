package com.alroren.markforface.entity;

import java.io.Serializable;

/**
 * The logged-in user as Util.saveUser stored it.
 */
public class MUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String nickname;

	public MUser(String id, String nickname) {
		this.id = id;
		this.nickname = nickname;
	}

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}
}
