/*
 * Plain mutable holder for a delivery report notification. It extends
 * AbstractIMGroupNotificationMessage, not the chat notification base used by the other
 * notifications here. It carries sender and recipient identity, group fields, a status string and
 * a list of ArrayItem entries. Each field has one getter and one setter and no validation.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMGroupNotificationMessage;

import java.util.ArrayList;

/**
 * 传递报告通知消息（1642）
 */
public class DeliverReportNotificationMessage extends AbstractIMGroupNotificationMessage {

	private int commandId;
	private String messageId;
	private String fromId;
	private String fromType;
	private String timeStamp;
	/**
	 * status is free text, and this class does not restrict it to any set of values.
	 */
	private String status;
	private String toId;
	private String groupId;
	/**
	 * An int, so an unset group type reads as 0.
	 */
	private int groupType;
	private String fromMobile;
	private String toType;
	/**
	 * Null until set. The getter and setter pass the same ArrayList through, so edits made on
	 * either side show on both.
	 */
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

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public String getFromMobile() {
		return fromMobile;
	}

	public void setFromMobile(String fromMobile) {
		this.fromMobile = fromMobile;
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
