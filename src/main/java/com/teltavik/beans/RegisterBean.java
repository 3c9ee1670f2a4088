/*
 * Registration result exposed as public final fields rather than getters, set once by the
 * constructor.
 */
package com.teltavik.beans;

/**
 * 注册响应
 */
public class RegisterBean {

	public final int result;
	public final String desc;
	public final int usertype;

	public RegisterBean(int result, String desc, int usertype) {
		this.result = result;
		this.desc = desc;
		this.usertype = usertype;
	}
}
