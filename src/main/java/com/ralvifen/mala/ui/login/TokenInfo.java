/*
 * Holds a single creation-time string, create_at, with a getter and setter.
 */
package com.ralvifen.mala.ui.login;

public class TokenInfo {

	String	create_at;

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}
	
	
	
	
	
}
