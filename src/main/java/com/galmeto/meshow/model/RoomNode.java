package com.galmeto.meshow.model;

import java.io.Serializable;

/**
 * Serializable entry used for both rooms and users. Equality depends only on userId.
 */
public final class RoomNode implements Serializable {

	private static final long serialVersionUID = 6821590138907028070L;

	private String roomName;

	private String roomThumbBig;

	private String roomThumbSmall;

	private int roomId;

	private int userId;

	private int score;

	private int rank;

	private String avatar;

	private int sex;

	private int level;
	
	private long timestamp;

	public final int getLevel() {
		return level;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Leaves out score, rank, level and timestamp.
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

	public final int getScore() {
		return score;
	}

	public final void setScore(int score) {
		this.score = score;
	}

	public final int getRank() {
		return rank;
	}

	public final void setRank(int rank) {
		this.rank = rank;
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
	 * Two nodes with the same userId are equal whatever their other fields hold. Any non-RoomNode,
	 * including null, is unequal.
	 */
	public final boolean equals(Object anObject) {
		if (anObject instanceof RoomNode) {
			RoomNode rn = (RoomNode) anObject;
			if (userId == rn.userId)
				return true;
		}

		return false;
	}

	public final int hashCode() {
		return userId;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
