/*
 * Holds a session id, uid, nickname and gender in a serializable base type. All accessors are
 * final, so subclasses cannot override them.
 */
package com.galmeto.meshow.model;

import java.io.Serializable;

/**
 * Serializable base item; gender starts at 1.
 */
public abstract class AbstractItem implements Serializable {
	/**
	 * Changing this constant makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	private String sessionId;
	
	private int gender = 1;

	public final String getSessionId() {
		return sessionId;
	}

	public final void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	
	public final String getPhoto() {
		return null;
	}
	
	private String uid;
	private String nickname;
	
	public final String getUid() {
		return uid;
	}

	public final void setUid(String uid) {
		this.uid = uid;
	}

	public final String getNickname() {
		return nickname;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public final int getGender() {
		return gender;
	}

	public final void setGender(int gender) {
		this.gender = gender;
	}
}
