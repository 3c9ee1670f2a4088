// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android): OAuth2 sign-in against the host in the JVM property weibo.api.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * authorize() asks the authorize page for a token (implicit grant, as the SDK's web dialog does once
 * the user has signed in) and hands the values of the redirect back to the listener.
 */
public class Weibo {

	private static Weibo mWeiboInstance;
	private String mAppKey, mRedirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (mWeiboInstance == null)
			mWeiboInstance = new Weibo();
		mWeiboInstance.mAppKey = appKey;
		mWeiboInstance.mRedirectUrl = redirectUrl;
		return mWeiboInstance;
	}

	public void authorize(Context context, final WeiboAuthListener listener) {
		final Handler h = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final Bundle values = new Bundle();
				String err;
				try {
					WeiboParameters p = new WeiboParameters();
					p.add("client_id", mAppKey);
					p.add("redirect_uri", mRedirectUrl);
					p.add("response_type", "token");
					p.add("display", "mobile");
					HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("weibo.api",
							"https://api.weibo.com") + "/oauth2/authorize?" + p.encodeUrl()).openConnection();
					c.setInstanceFollowRedirects(false);
					c.getResponseCode();
					String to = c.getHeaderField("Location");
					c.disconnect();
					if (to != null && to.indexOf('#') > 0)
						for (String kv : to.substring(to.indexOf('#') + 1).split("&"))
							if (kv.indexOf('=') > 0)
								values.putString(kv.substring(0, kv.indexOf('=')),
										URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
					err = values.containsKey("access_token") ? null : "authorize failed: " + to;
				} catch (Exception e) {
					err = e.toString();
				}
				final String error = err;
				h.post(new Runnable() {
					public void run() {
						if (error == null)
							listener.onComplete(values);
						else
							listener.onWeiboException(new WeiboException(error));
					}
				});
			}
		}.start();
	}
}
