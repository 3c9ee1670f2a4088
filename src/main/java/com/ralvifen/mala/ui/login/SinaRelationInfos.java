/*
 * Carries a friend count kept as a string and the SinaUserInfo array of friends, with getters,
 * setters and a toString that joins both with a colon.
 */
package com.ralvifen.mala.ui.login;

public class SinaRelationInfos {
	
	//获得好友个数
	String total_number;
	//好友列表
	SinaUserInfo[] users;

	@Override
	public String toString() {
		return total_number + ":" + users;
	}

	public String getTotal_number() {
		return total_number;
	}

	public void setTotal_number(String total_number) {
		this.total_number = total_number;
	}

	public SinaUserInfo[] getUsers() {
		return users;
	}

	public void setUsers(SinaUserInfo[] users) {
		this.users = users;
	}
	
	
	
	
}
