/*
 * Holds a group-modify request as mutable fields with pass-through accessors, built on the basic
 * message type instead of the group notification one. Unlike the notifications, it has no
 * timestamps or recipient fields, and it carries a friend list in their place.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMBasicMessage;

import java.util.ArrayList;

/**
 * 群组修改请求消息（1246）
 */
public class GroupModifyRequestMessage extends AbstractIMBasicMessage {

	/**
	 * Stays 0 until set, because the class does not assign its own code.
	 */
	private int commandId;
	private String messageId;
	private String fromId;
	private String fromMobile;
	/**
	 * Null until setFriendList is called. The caller's list object is kept as is, so later edits
	 * to it change this request.
	 */
	private ArrayList<ArrayItem> friendList;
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

	public ArrayList<ArrayItem> getFriendList() {
		return friendList;
	}

	public void setFriendList(ArrayList<ArrayItem> friendList) {
		this.friendList = friendList;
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
