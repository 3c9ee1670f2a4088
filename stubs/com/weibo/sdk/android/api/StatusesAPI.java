// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api): statuses calls the app makes.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI extends WeiboAPI {

	public StatusesAPI(Oauth2AccessToken token) {
		super(token);
	}

	/** posts content with the picture at file */
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		WeiboParameters p = new WeiboParameters();
		p.add("status", content);
		p.add("lat", lat);
		p.add("long", lon);
		request(server() + "/statuses/upload.json", p, file, "POST", listener);
	}
}
