// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android): the access token the API classes send.
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	private String mAccessToken;

	public Oauth2AccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
	}

	public String getToken() {
		return mAccessToken;
	}
}
