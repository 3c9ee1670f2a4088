/*
 * Mutable holder for a start-typing notification with six fields: ids for the command, message and
 * sender, one recipient as toId and toType, and a route server list. Unlike StartTypingMessage, it
 * has no timestamp or mobile field. It matches StopTypingNotificationMessage field for field.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMNotificationMessage;

import java.util.ArrayList;

/**
 * 开始输入通知消息（1651）
 */
public class StartTypingNotificationMessage extends AbstractIMNotificationMessage {

	private int commandId;
	private String messageId;
	private String fromId;
	private String toId;
	private String toType;
	private ArrayList<ArrayItem> routeServerList;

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

	/**
	 * Returns the stored list, not a copy, and it is null until setRouteServerList runs.
	 */
	public ArrayList<ArrayItem> getRouteServerList() {
		return routeServerList;
	}

	public void setRouteServerList(ArrayList<ArrayItem> routeServerList) {
		this.routeServerList = routeServerList;
	}
}
