/*
 * Holds a group-quit request as plain mutable fields on the basic message type, with no
 * timestamps, recipients or list. Setters store values unchanged, so unset strings read null and
 * an unset commandId reads 0.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMBasicMessage;

/**
 * 群组退出请求消息（1247）
 */
public class GroupQuitRequestMessage extends AbstractIMBasicMessage {

	/**
	 * Never preset by the class. The caller must set the command code, or it stays 0.
	 */
	private int commandId;
	private String messageId;
	private String fromId;
	private String fromMobile;
	private String groupId;
	private String fromNickname;
	private String groupName;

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

	public String getFromMobile() {
		return fromMobile;
	}

	public void setFromMobile(String fromMobile) {
		this.fromMobile = fromMobile;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getFromNickname() {
		return fromNickname;
	}

	public void setFromNickname(String fromNickname) {
		this.fromNickname = fromNickname;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
