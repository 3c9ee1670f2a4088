// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.net): answer of an API call, on the request's thread.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {

	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
