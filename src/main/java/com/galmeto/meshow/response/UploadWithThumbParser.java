/*
 * Parses an upload response whose body is a nested JSON string, keeping filePath and the "144"
 * entry of a thumbPath object that is also nested as a string. The getters build URLs from the
 * meshow.lfs system property (or a built-in default when it is unset), a slash, the user id from
 * UserSession and the stored path. The path is appended directly, with no separator added.
 */
package com.galmeto.meshow.response;

import android.text.TextUtils;

import com.galmeto.meshow.UserSession;

import org.json.JSONObject;

public class UploadWithThumbParser extends BaseParser {
	private static final String TAG = UploadWithThumbParser.class.getSimpleName();

	private String filePath;
	private String thumbPath;

	/**
	 * get file url
	 */
	public final String getFileUrl() {
		// Before a successful parse filePath is null, so the URL ends in the text "null".
		return System.getProperty("meshow.lfs", "http://lfs.example") + "/" +UserSession.getInstance().getUserId()+ filePath;
	}

	public final String getThumbUrl() {
		return System.getProperty("meshow.lfs", "http://lfs.example") + "/" + UserSession.getInstance().getUserId() + thumbPath;
	}

	/**
	 * 解析结果
	 */
	@Override
	public final int parse(String jsonString) {
		int rc = -1;

		try {
			json = new JSONObject(jsonString);
			if (json.has("rc")) {
				rc = json.getInt("rc");
				if (rc == 0) {
					String bodyStr = getString("body");
					if (!TextUtils.isEmpty(bodyStr)) {
						JSONObject bodyJson = new JSONObject(bodyStr);
						if (bodyJson.has("filePath")) {
							filePath = bodyJson.getString("filePath");
						}
						if(bodyJson.has("thumbPath")){
							String thumbrStr = bodyJson.getString("thumbPath");
							if (!TextUtils.isEmpty(thumbrStr)) {
								// thumbPath's value is itself JSON text; a malformed one throws
								// into the outer catch, making rc -1 even though filePath was
								// already set.
								JSONObject thumbJson = new JSONObject(thumbrStr);
								if (thumbJson.has("144")) {
									thumbPath = thumbJson.getString("144");
								}
							}else{
								String tag = TAG;
							}
						}

					}else{
						String tag = TAG;
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			rc = -1;
		}

		return rc;
	}

}
