/*
 * Holds a notice that a group activity was created, as a mutable bean: sender id, mobile and
 * nickname, the group id, name and type, the recipient id and type, route server entries, two
 * timestamps, the activity id, and two text fields, content and newsContent. Each field is stored
 * and returned exactly as given by its getter and setter, so readers must expect null strings and
 * 0 ints for anything a producer left unset.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMGroupNotificationMessage;

import java.util.ArrayList;

/**
 * 群活动创建消息（1625）
 */
public class GroupActiveCreateNotificationMessage extends AbstractIMGroupNotificationMessage {

	/**
	 * Stays 0 until setCommandId is called; the class never fills in the code from its comment.
	 */
	private int commandId;
	private String messageId;
	private String fromId;
	private String fromMobile;
	private String fromNickname;
	private String groupId;
	private String groupName;
	private String timeStamp;
	private String serverTimeStamp;
	/**
	 * Separate from newsContent below; the class keeps both without relating them, so one can be
	 * set while the other stays null.
	 */
	private String content;
	/**
	 * Primitive int, so 0 is both the default and a possible real value.
	 */
	private int groupType;
	private String toId;
	private String toType;
	/**
	 * The caller's list itself is kept, not a copy; later changes to it show through the getter.
	 */
	private ArrayList<ArrayItem> routeServerList;
	private String newsContent;
	/**
	 * Stored as given, with no format or presence check.
	 */
	private String activeId;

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

	public String getFromNickname() {
		return fromNickname;
	}

	public void setFromNickname(String fromNickname) {
		this.fromNickname = fromNickname;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getServerTimeStamp() {
		return serverTimeStamp;
	}

	public void setServerTimeStamp(String serverTimeStamp) {
		this.serverTimeStamp = serverTimeStamp;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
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

	public ArrayList<ArrayItem> getRouteServerList() {
		return routeServerList;
	}

	public void setRouteServerList(ArrayList<ArrayItem> routeServerList) {
		this.routeServerList = routeServerList;
	}

	public String getNewsContent() {
		return newsContent;
	}

	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}

	public String getActiveId() {
		return activeId;
	}

	public void setActiveId(String activeId) {
		this.activeId = activeId;
	}
}
