/*
 * A plain mutable holder for one text chat notification, built on
 * AbstractIMChatNotificationMessage. Each field has a getter that returns the stored value and a
 * setter that replaces it, with no checks or conversion. Any caller may therefore set a field to
 * null, empty or any text, and the object accepts it. Until a setter runs, the two int fields read
 * 0 and every String field reads null.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMChatNotificationMessage;

/**
 * 文本消息通知（1601）
 */
public class TextNotificationMessage extends AbstractIMChatNotificationMessage {

	/**
	 * An int and not a String, so it reads 0 until setCommandId is called and never reads null.
	 */
	private int commandId;
	private String messageId;
	private String fromId;
	private String transactionId;
	/**
	 * Client and server times are both kept as text; nothing here parses, orders or compares them,
	 * so any format passes through unchanged.
	 */
	private String timeStamp;
	private String fromMobile;
	/**
	 * Also an int, so a message whose group type was never set cannot be told apart from one set
	 * to 0.
	 */
	private int groupType;
	private String groupId;
	private String serverTimeStamp;
	private String toWapServerId;
	private String toType;
	private String toId;
	private String toServerId;
	private String fromNickname;
	private String content;
	private String groupName;
	/**
	 * Coordinates are stored as strings with no numeric or range check, so malformed or
	 * out-of-range values are accepted as given.
	 */
	private String latitude;
	private String longitude;

	/**
	 * Like every getter here, it returns the field as stored, or null for a String field that was
	 * never set.
	 */
	public int getCommandId() {
		return commandId;
	}

	/**
	 * Like every setter here, it overwrites the previous value and does not validate or reject
	 * anything.
	 */
	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getFromMobile() {
		return fromMobile;
	}

	public void setFromMobile(String fromMobile) {
		this.fromMobile = fromMobile;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getServerTimeStamp() {
		return serverTimeStamp;
	}

	public void setServerTimeStamp(String serverTimeStamp) {
		this.serverTimeStamp = serverTimeStamp;
	}

	public String getToWapServerId() {
		return toWapServerId;
	}

	public void setToWapServerId(String toWapServerId) {
		this.toWapServerId = toWapServerId;
	}

	public String getToType() {
		return toType;
	}

	public void setToType(String toType) {
		this.toType = toType;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getToServerId() {
		return toServerId;
	}

	public void setToServerId(String toServerId) {
		this.toServerId = toServerId;
	}

	public String getFromNickname() {
		return fromNickname;
	}

	public void setFromNickname(String fromNickname) {
		this.fromNickname = fromNickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
