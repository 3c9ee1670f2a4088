/*
 * Mutable holder for a start-typing message, with eight fields and paired getters and setters:
 * sender details, a timestamp, a recipient list and a transaction id. Its fields match
 * StopTypingMessage exactly, so the two classes differ only in their type. Nothing here sets
 * commandId, which stays 0 until set.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMChatInvisibleMessage;

import java.util.ArrayList;

/**
 * 开始输入消息（1501）
 */
public class StartTypingMessage extends AbstractIMChatInvisibleMessage {

	private int commandId;
	private String messageId;
	private String fromId;
	private String fromType;
	private String timeStamp;
	private String fromMobile;
	/**
	 * The setter keeps the caller's ArrayList and the getter returns that same object, so later
	 * edits by either side are shared. It is null until set.
	 */
	private ArrayList<ArrayItem> toList;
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

	public String getFromMobile() {
		return fromMobile;
	}

	public void setFromMobile(String fromMobile) {
		this.fromMobile = fromMobile;
	}

	public ArrayList<ArrayItem> getToList() {
		return toList;
	}

	public void setToList(ArrayList<ArrayItem> toList) {
		this.toList = toList;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
