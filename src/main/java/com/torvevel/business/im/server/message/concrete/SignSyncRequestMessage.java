/*
 * Mutable holder for a signature sync request with seven fields and plain getters and setters. It
 * carries the sender's id, type and mobile number, a timestamp and the content, but no recipient
 * or route fields. Unset fields read as null, or 0 for commandId.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMBasicMessage;

/**
 * 签名同步请求消息（1201）
 */
public class SignSyncRequestMessage extends AbstractIMBasicMessage {

	private int commandId;
	private String messageId;
	private String fromId;
	private String fromType;
	/**
	 * An unparsed string, so any format the sender chooses passes through.
	 */
	private String timeStamp;
	private String content;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFromMobile() {
		return fromMobile;
	}

	public void setFromMobile(String fromMobile) {
		this.fromMobile = fromMobile;
	}
}
