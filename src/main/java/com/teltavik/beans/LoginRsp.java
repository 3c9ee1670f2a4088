/*
 * Immutable login result that pairs a phone number with a user type, both fixed at construction.
 */
package com.teltavik.beans;

/**
 * 登录响应：手机号与用户类型
 */
public class LoginRsp {

	private String phonenum;
	private int usertype;

	public LoginRsp(String phonenum, int usertype) {
		this.phonenum = phonenum;
		this.usertype = usertype;
	}

	public String getPhoneNum() {
		return phonenum;
	}

	public int getUsertype() {
		return usertype;
	}
}
