/*
 * Reads a promotion reply that has no TagCode. Success (0) means only that content is non-empty;
 * otherwise the result is -1.
 */
package com.galmeto.meshow.task2.response;

import com.galmeto.meshow.response.BaseParser;

import android.text.TextUtils;

import org.json.JSONObject;

public final class FillPreferentialParser extends BaseParser {
	public String content;
	public int ratio = 1;

	@Override
	public final int parse(String jsonString) {
		int iReturnValue = -1;
		{
			try {
				this.json = new JSONObject(jsonString);
				content = getString("content");
				if (!TextUtils.isEmpty(content)) {
					if(json.has("ratio")){
						// ratio starts at 1 and is kept from earlier calls when the reply omits
						// it.
						ratio = getInt("ratio");
					}
					iReturnValue = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iReturnValue;
	}
}
