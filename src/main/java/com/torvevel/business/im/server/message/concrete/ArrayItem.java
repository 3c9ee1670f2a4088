/*
 * Holds the text fields of one item in a messaging server message, such as contact and friend ids,
 * content, file name and content, status and route data, with a getter and a setter for each
 * field. Nothing is validated or derived, so every field stays null until it is set. toString
 * builds a one-line text summary of most of the fields.
 */
package com.torvevel.business.im.server.message.concrete;

/**
 * 存储对象信息实体类
 * 
 */
public class ArrayItem {
	/**
	 * Every field is a String, including the status, the types and the logout time, so any parsing
	 * is left to callers.
	 */
	private String contactId;
	private String friendId;
	private String content;
	private String toId;
	private String fileContent;
	private String friendLogoutTime;
	private String friendNickname;
	private String friendModifyType;
	private String friendType;
	private String toType;
	private String fileName;
	private String status;
    /**
     * 接入服务ID
     */
    private String routeServerId;
    /**
     * 会话流水号。
     */
    private String routeSeq;
    
	public String getFriendNickname() {
		return friendNickname;
	}

	public void setFriendNickname(String friendNickname) {
		this.friendNickname = friendNickname;
	}

	public String getFriendModifyType() {
		return friendModifyType;
	}

	public void setFriendModifyType(String friendModifyType) {
		this.friendModifyType = friendModifyType;
	}

	public String getFriendType() {
		return friendType;
	}

	public void setFriendType(String friendType) {
		this.friendType = friendType;
	}

	public String getToType() {
		return toType;
	}

	public void setToType(String toType) {
		this.toType = toType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRouteServerId() {
		return routeServerId;
	}

	public void setRouteServerId(String routeServerId) {
		this.routeServerId = routeServerId;
	}

	public String getRouteSeq() {
		return routeSeq;
	}

	public void setRouteSeq(String routeSeq) {
		this.routeSeq = routeSeq;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getFileContent() {
		return fileContent;
	}

	public void setFileContent(String fileContent) {
		this.fileContent = fileContent;
	}

	public String getFriendLogoutTime() {
		return friendLogoutTime;
	}

	public void setFriendLogoutTime(String friendLogoutTime) {
		this.friendLogoutTime = friendLogoutTime;
	}

	/**
	 * Includes route, contact, friend id and type, content, target id and type, file name and
	 * content, and status; friendLogoutTime, friendNickname and friendModifyType are left out. A
	 * null field appears as the text null, and pairs are joined with commas, except between
	 * routeServerId and routeSeq.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("routeServerId=").append(routeServerId).append("routeSeq=")
				.append(routeSeq).append(",").append("contactId=")
				.append(contactId).append(",").append("contactId,")
				.append("friendId=").append(friendId).append(",")
				.append("friendType=").append(friendType).append(",")
				.append("content=").append(content).append(",").append("toId=")
				.append(toId).append(",").append("toType=").append(toType)
				.append(",").append("fileName=").append(fileName).append(",")
				.append("fileContent=").append(fileContent).append(",")
				.append("status=").append(status);

		return sb.toString();
	}

}
