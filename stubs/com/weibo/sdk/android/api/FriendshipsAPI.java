// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api): friendships calls the app makes.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class FriendshipsAPI extends WeiboAPI {

	public FriendshipsAPI(Oauth2AccessToken token) {
		super(token);
	}

	/** mutual followers of uid */
	public void bilateral(long uid, int count, int page, RequestListener listener) {
		WeiboParameters p = new WeiboParameters();
		p.add("uid", String.valueOf(uid));
		p.add("count", count);
		p.add("page", page);
		request(server() + "/friendships/friends/bilateral.json", p, null, "GET", listener);
	}
}
