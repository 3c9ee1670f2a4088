// Stand-in for the Tencent open SDK (com.tencent.tauth): result of Tencent.login, on the UI thread.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	/** response: openid, access_token, expires_in */
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
