/*
 * Plain data holder with five string fields: id, name, an avatar address, a local avatar file path
 * and a description. It has no validation or logic, and because the fields are package-private,
 * code in the same package can also set them directly.
 */
package com.ralvifen.mala.ui.login;

/**
 * 导入的微博好友 (新浪或腾讯), 好友列表的一行
 */
public class ThirdpartyUserInfo {

	String id;
	String name;
	String head;// 头像地址
	String head_local;// 头像本地文件
	String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getHead_local() {
		return head_local;
	}

	public void setHead_local(String head_local) {
		this.head_local = head_local;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
