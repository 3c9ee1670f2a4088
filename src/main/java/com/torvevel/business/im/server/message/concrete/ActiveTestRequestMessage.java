/*
 * Plain mutable holder for an active-test request. It adds eight fields to AbstractIMBasicMessage,
 * each with one getter and one setter. It has no logic of its own, so all encoding and checking
 * happen in whatever reads or writes it. Unset String fields stay null and commandId stays 0.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMBasicMessage;

/**
 * 激活测试请求消息（1901）
 */
public class ActiveTestRequestMessage extends AbstractIMBasicMessage {

	/**
	 * Stored as an int, unlike the String identifiers below, so a value of 0 can mean either unset
	 * or explicitly set to 0.
	 */
	private int commandId;
	private String messageId;
	private String fromId;
	private String fromType;
	private String fromMobile;
	private String timeStamp;
	private String toId;
	private String toType;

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

	public String getFromMobile() {
		return fromMobile;
	}

	public void setFromMobile(String fromMobile) {
		this.fromMobile = fromMobile;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getToType() {
		return toType;
	}

	public void setToType(String toType) {
		this.toType = toType;
	}
}
