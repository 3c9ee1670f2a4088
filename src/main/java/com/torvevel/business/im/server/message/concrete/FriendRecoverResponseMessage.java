/*
 * Carries the reply to a friend recover request as a mutable bean: command and message ids, the
 * recipient id and type, a status string and the friend entries, each with a plain getter and
 * setter and no validation.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMResponseMessage;

import java.util.ArrayList;

/**
 * 好友恢复响应恢复消息（1279）
 */
public class FriendRecoverResponseMessage extends AbstractIMResponseMessage {

	private int commandId;
	private String messageId;
	private String toId;
	private String toType;
	/**
	 * Free text; this class accepts any value, including null, and never interprets it.
	 */
	private String status;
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

	public ArrayList<ArrayItem> getFriendList() {
		return friendList;
	}

	/**
	 * The given list is shared with the caller rather than copied.
	 */
	public void setFriendList(ArrayList<ArrayItem> friendList) {
		this.friendList = friendList;
	}
}
