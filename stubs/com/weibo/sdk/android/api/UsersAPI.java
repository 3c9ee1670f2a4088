// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api): users calls the app makes.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI extends WeiboAPI {

	public UsersAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void show(long uid, RequestListener listener) {
		WeiboParameters p = new WeiboParameters();
		p.add("uid", String.valueOf(uid));
		request(server() + "/users/show.json", p, null, "GET", listener);
	}
}
