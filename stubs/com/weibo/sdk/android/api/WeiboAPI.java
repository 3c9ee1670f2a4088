// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api): base of the API classes; the host is the JVM property weibo.api.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.HttpManager;
import com.weibo.sdk.android.net.RequestListener;

public abstract class WeiboAPI {

	private Oauth2AccessToken mToken;

	public WeiboAPI(Oauth2AccessToken token) {
		mToken = token;
	}

	protected static String server() {
		return System.getProperty("weibo.api", "https://api.weibo.com") + "/2";
	}

	/** runs the call on its own thread and answers the listener there */
	protected void request(final String url, final WeiboParameters params, final String file,
			final String method, final RequestListener listener) {
		params.add("access_token", mToken.getToken());
		new Thread() {
			public void run() {
				try {
					listener.onComplete(HttpManager.openUrl(url, method, params, file));
				} catch (WeiboException e) {
					listener.onError(e);
				}
			}
		}.start();
	}
}
