// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android): an API error; its message is the server's error body.
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	public WeiboException(String msg) {
		super(msg);
	}
}
