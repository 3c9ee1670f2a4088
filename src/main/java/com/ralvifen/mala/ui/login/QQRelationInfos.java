/*
 * Wraps a single QqWeiboUserInfo value behind a plain getter and setter.
 */
package com.ralvifen.mala.ui.login;

public class QQRelationInfos {

	QqWeiboUserInfo data;
	


	public QqWeiboUserInfo getData() {
		return data;
	}
	


	public void setData(QqWeiboUserInfo data) {
		this.data = data;
	}
	

	
}
