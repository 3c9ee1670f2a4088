/*
 * Mutable holder for a logout request with only three fields, commandId, messageId and fromId,
 * each with a plain getter and setter. commandId reads as 0 until it is set.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMBasicMessage;

/**
 * 登出请求消息（1143）
 */
public class LogoutRequestMessage extends AbstractIMBasicMessage {

	private int commandId;
	private String messageId;
	private String fromId;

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
}
