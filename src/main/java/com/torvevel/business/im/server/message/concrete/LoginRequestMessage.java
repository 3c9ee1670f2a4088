/*
 * Mutable holder for a login request's ten fields. Each field has one getter and one setter that
 * store and return the value unchanged. The identity, device and client details are all free-form
 * strings, and only commandId is an int. Nothing is validated or derived, and unset fields read as
 * null, or 0 for commandId.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMBasicMessage;

/**
 * 登录请求消息（1141）
 */
public class LoginRequestMessage extends AbstractIMBasicMessage {

	/**
	 * Defaults to 0, because this class never assigns the command number itself.
	 */
	private int commandId;
	private String messageId;
	private String fromId;
	private String fromType;
	private String fromMobile;
	private String platform;
	private String timeStamp;
	/**
	 * Held as a string, so a value like "2.10" is never compared numerically here.
	 */
	private String version;
	private String serialId;
	private String deviceId;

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

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSerialId() {
		return serialId;
	}

	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
