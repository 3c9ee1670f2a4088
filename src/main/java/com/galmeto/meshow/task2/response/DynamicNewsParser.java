/*
 * Returns the TagCode of a news-publish reply. When the status is 0, newsId must also be present
 * as an integer, or the call returns 103.
 */
package com.galmeto.meshow.task2.response;

import com.galmeto.meshow.response.BaseParser;

import org.json.JSONObject;

public final class DynamicNewsParser extends BaseParser {

	@Override
	public final int parse(String jsonString) {
		int iReturnValue = -1;
		try {
			this.json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String result = json.getString("TagCode");
				iReturnValue = result != null ? Integer.parseInt(result) : -1;
				// The getInt call throws when newsId is missing. That sends a 0 status to the
				// catch, which gives 103.
				if (iReturnValue == 0 && json.getInt("newsId") > 0) {
					iReturnValue = 0;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			iReturnValue = 103;
		}
		return iReturnValue;
	}
}
