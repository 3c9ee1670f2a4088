/*
 * Parses the answer to a UnionPay order request: it reads the TagCode result and, only when that
 * is 0, keeps tradeNumber and orderId for the two getters.
 */
package com.galmeto.meshow.task2.response;

import com.galmeto.meshow.response.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionPayOrderParser extends BaseParser {
	
	private static final String TAG = UnionPayOrderParser.class.getSimpleName();
	
	private String tradeNumber;
	private String orderId;
	
	public final String getTradeNumber() {
		return tradeNumber;
	}
	
	public final String getOrderId() {
		return orderId;
	}

	@Override
	public final int parse(String jsonStr) {
		// The result is TagCode as a number, so "0" gives 0 with both fields filled; it stays -1
		// when TagCode is absent or the text is not valid JSON.
		int rc = -1;
		try {
			json = new JSONObject(jsonStr);
			if(json.has("TagCode")) {
				String rcTmp = json.getString("TagCode");
				rc = (Integer.parseInt(rcTmp != null ? rcTmp : "-1"));
				if(rc == 0) {
					tradeNumber = getString("tradeNumber");
					orderId = getString("orderId");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rc = -1;
		}
		return rc;
	}

}
