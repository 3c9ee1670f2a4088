/*
 * Serializable record for a room or user entry: names, thumbnails, ids, levels, avatar, sex, lucky
 * id and contribution. equals and hashCode use only userId, so nodes with the same user id count
 * as the same entry in lists, sets and maps, whatever their other fields hold.
 */
package com.galmeto.meshow.model;

import java.io.Serializable;

public final class RoomNode implements Serializable {

	/**
	 * Changing this constant makes RoomNode instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 6821590138907028070L;

	private String roomName;

	private String roomThumbBig;

	private String roomThumbSmall;

	private int roomId;

	private int userId;

	private int actorLevel;

	private int richLevel;

	private String avatar;

	/**
	 * Defaults to 0. FansListParser sets 1 when userInfo has no gender.
	 */
	private int sex;

	private int luckyId;
	
	private long contribution;

	public final int getLuckyId() {
		return luckyId;
	}

	public final void setLuckyId(int luckyId) {
		this.luckyId = luckyId;
	}

	/**
	 * Leaves out actorLevel, richLevel, luckyId and contribution.
	 */
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("RoomNode[");
		sb.append("roomId=");
		sb.append(roomId);
		sb.append(",");
		sb.append("userId=");
		sb.append(userId);
		sb.append(",");
		sb.append("roomName=");
		sb.append(roomName);
		sb.append(",");
		sb.append("avatar=");
		sb.append(avatar);
		sb.append(",");
		sb.append("roomThumbBig=");
		sb.append(roomThumbBig);
		sb.append(",");
		sb.append("roomThumb_small=");
		sb.append(roomThumbSmall);
		sb.append(",");
		sb.append("sex=");
		sb.append(sex);
		sb.append("]");
		return sb.toString();

	}

	public final int  getSex() {
		return sex;
	}

	public final void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * A new node returns 0. FansListParser keeps only nodes whose value here is positive.
	 */
	public final int getUserId() {
		return userId;
	}

	public final void setRoomThumbBig(String roomThumbBig) {
		this.roomThumbBig = roomThumbBig;
	}

	public final void setRoomThumbSmall(String roomThumbSmall) {
		this.roomThumbSmall = roomThumbSmall;
	}

	public final void setUserId(int userId) {
		this.userId = userId;
	}

	public final int getActorLevel() {
		return actorLevel;
	}

	public final void setActorLevel(int actorLevel) {
		this.actorLevel = actorLevel;
	}

	public final int getRichLevel() {
		return richLevel;
	}

	public final void setRichLevel(int richLevel) {
		this.richLevel = richLevel;
	}

	public final String getAvatar() {
		return avatar;
	}

	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public final String getRoomName() {
		return roomName;
	}

	public final void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public final void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	/**
	 * Two nodes with userId 42 but different names are equal. null or any other type gives false.
	 */
	public final boolean equals(Object anObject) {
		if (anObject instanceof RoomNode) {
			RoomNode rn = (RoomNode) anObject;
			if (userId == rn.userId)
				return true;
		}

		return false;
	}

	/**
	 * Returns userId so that it agrees with equals. Changing userId while the node is in a HashSet
	 * or is a HashMap key leaves it in the wrong bucket.
	 */
	public final int hashCode() {
		return userId;
	}

	public final long getContribution() {
		return contribution;
	}

	public final void setContribution(long contribution) {
		this.contribution = contribution;
	}
}
