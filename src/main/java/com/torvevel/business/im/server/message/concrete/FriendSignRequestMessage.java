/*
 * Carries a request for friends' signatures as a mutable bean: command id, message id, sender id
 * and the friend entries, each stored and returned unchanged.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMBasicMessage;

import java.util.ArrayList;

/**
 * 好友签名请求消息（1241）
 */
public class FriendSignRequestMessage extends AbstractIMBasicMessage {

	private int commandId;
	private String messageId;
	private String fromId;
	private ArrayList<ArrayItem> friendList;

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

	public ArrayList<ArrayItem> getFriendList() {
		return friendList;
	}

	/**
	 * Keeps the caller's list by reference; null until set.
	 */
	public void setFriendList(ArrayList<ArrayItem> friendList) {
		this.friendList = friendList;
	}
}
