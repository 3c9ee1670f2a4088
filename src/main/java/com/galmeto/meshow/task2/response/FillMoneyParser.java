/*
 * Reads a balance reply. It returns TagCode and, when the status is 0, stores showmoney in
 * showMoney; a missing TagCode leaves the result at -1.
 */
package com.galmeto.meshow.task2.response;

import com.galmeto.meshow.response.BaseParser;

import org.json.JSONObject;

public final class FillMoneyParser extends BaseParser {
	public long showMoney;

	@Override
	public final int parse(String jsonString) {
		int iReturnValue = -1;
		try {
			this.json = new JSONObject(jsonString);
			if (this.json.has("TagCode")) {
				String result = this.json.getString("TagCode");
				iReturnValue = result != null ? Integer.parseInt(result) : -1;
				if (iReturnValue == 0) {
					// showMoney is only written on status 0. Other results keep the value from the
					// previous call.
					showMoney = getLong("showmoney");
				}
			}
		} catch (Exception e) {
			// The catch does not touch the return value, so unparsable input returns -1.
			e.printStackTrace();
		}

		return iReturnValue;
	}

	public final void clear() {
		this.json = null;
	}
}
