/*
 * Holds the fields of a friend block request as a mutable bean: command id, message id, sender id,
 * transaction id and a list of friend entries, each read and written through a plain getter and
 * setter with no checks.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMTransactionMessage;

import java.util.ArrayList;

/**
 * 好友block请求消息（1248）
 */
public class FriendBlockRequestMessage extends AbstractIMTransactionMessage {

	private int commandId;
	private String messageId;
	private String fromId;
	private ArrayList<ArrayItem> friendList;
	private String transactionId;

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
	 * Stores the caller's list itself, not a copy, so later changes to that list show through
	 * getFriendList; null is accepted and is also the value before any call.
	 */
	public void setFriendList(ArrayList<ArrayItem> friendList) {
		this.friendList = friendList;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
