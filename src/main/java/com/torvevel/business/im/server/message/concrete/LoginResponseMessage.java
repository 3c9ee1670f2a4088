/*
 * Mutable holder for a login reply, with seven fields, paired getters and setters, and no logic
 * between them. The outcome is carried three ways, in status, statusCode and statusText. All three
 * are strings set independently, so nothing here keeps them in agreement.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMResponseMessage;

/**
 * 登录响应消息（1142）
 */
public class LoginResponseMessage extends AbstractIMResponseMessage {

	private int commandId;
	private String messageId;
	private String toId;
	private String toType;
	/**
	 * Any string is accepted and no fixed set of values is checked. Null means it was never set.
	 */
	private String status;
	private String statusCode;
	private String statusText;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
}
