// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android): result of Weibo.authorize, on the UI thread.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	/** values: access_token, expires_in, remind_in, uid */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
