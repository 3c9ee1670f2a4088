/*
 * Mutable holder for a text chat message, with fourteen fields: sender and group details, the text
 * in content, a recipient list and coordinates. Each field has one getter and one setter that
 * store and return values unchanged. It is MultiMediaRecordingMessage plus the content field, and
 * it shares its sender and group fields with PictureMessage. Unset fields are null, or 0 for
 * commandId and groupType.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMChatVisibleMessage;

import java.util.ArrayList;

/**
 * 文本消息（1301）
 */
public class TextMessage extends AbstractIMChatVisibleMessage {

	private int commandId;
	private String messageId;
	private String fromId;
	private String transactionId;
	private String timeStamp;
	private String fromMobile;
	/**
	 * Any int is accepted, and no range check is made.
	 */
	private int groupType;
	private String groupId;
	private String fromNickname;
	/**
	 * The text is kept exactly as set, with no trimming, length limit or emptiness check, so empty
	 * or null text is stored like any other value.
	 */
	private String content;
	private String groupName;
	private ArrayList<ArrayItem> toList;
	private String latitude;
	private String longitude;

	public int getCommandId() {
		return commandId;
	}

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

	/**
	 * Returns the same ArrayList the setter stored, so callers share it with this message.
	 */
	public ArrayList<ArrayItem> getToList() {
		return toList;
	}

	public void setToList(ArrayList<ArrayItem> toList) {
		this.toList = toList;
	}

	public String getLatitude() {
		// Latitude and longitude are separate strings, so one can be set without the other.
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
