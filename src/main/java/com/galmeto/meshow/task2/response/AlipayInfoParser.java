/*
 * Parses a response into signData and returns a status code; clear drops the stored JSON but keeps
 * signData.
 */
package com.galmeto.meshow.task2.response;

import com.galmeto.meshow.response.BaseParser;

import android.text.TextUtils;

import org.json.JSONObject;

public final class AlipayInfoParser extends BaseParser {
	public String signData;

	@Override
	public final int parse(String jsonString) {
		int iReturnValue = -1;
		{
			try {
				// Invalid JSON throws here and jumps to the catch, so signData keeps its value
				// from any earlier parse.
				this.json = new JSONObject(jsonString);
				this.signData = getString("signData");
				// TagCode is not checked here. Only a non-empty signData gives 0.
				if (!TextUtils.isEmpty(signData)) {
					iReturnValue = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iReturnValue;
	}

    public final void clear() {
		this.json = null;
	}
}
