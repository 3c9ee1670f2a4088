/*
 * Carries a request for friends' online or offline status as a mutable bean: sender id, type and
 * mobile, a timestamp, and the friend entries to query, each behind a plain getter and setter with
 * no checks.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMBasicMessage;

import java.util.ArrayList;

/**
 * 好友在线下线状态请求消息（1244）
 */
public class FriendOnlineOfflineStatusRequestMessage extends AbstractIMBasicMessage {

	/**
	 * Left at 0 until setCommandId is called; the class never fills in the code named in its
	 * comment.
	 */
	private int commandId;
	private String messageId;
	private String fromId;
	private String fromType;
	private String timeStamp;
	/**
	 * Held by reference, so a caller that keeps changing its list changes this request too; null
	 * until set.
	 */
	private ArrayList<ArrayItem> friendList;
	private String fromMobile;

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

	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public ArrayList<ArrayItem> getFriendList() {
		return friendList;
	}

	public void setFriendList(ArrayList<ArrayItem> friendList) {
		this.friendList = friendList;
	}

	public String getFromMobile() {
		return fromMobile;
	}

	public void setFromMobile(String fromMobile) {
		this.fromMobile = fromMobile;
	}
}
