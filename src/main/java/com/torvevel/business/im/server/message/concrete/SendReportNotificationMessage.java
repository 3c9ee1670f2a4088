/*
 * Mutable holder for a send-report notification with six fields: the command and message ids, a
 * status, one recipient and a route server list. Each field has a plain getter and setter. There
 * are no sender fields, so only the recipient side is described.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMNotificationMessage;

import java.util.ArrayList;

/**
 * 发送报告通知（1641）
 */
public class SendReportNotificationMessage extends AbstractIMNotificationMessage {

	private int commandId;
	private String messageId;
	/**
	 * Any string is stored as given, and no list of values is checked.
	 */
	private String status;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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
}
