/*
 * Parses a payment-order reply into a fresh UserProfile in merchantInfo and returns TagCode. When
 * the status is 0, ten string fields are required; any missing one makes the call return 103.
 */
package com.galmeto.meshow.task2.response;

import com.galmeto.meshow.response.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

import com.galmeto.meshow.model.UserProfile;

public final class PayecoInfoParser extends BaseParser {
	public UserProfile merchantInfo;
	
	/**
	 * 解析结果
	 */
	@Override
	public final int parse(String jsonString) {
		int rc = -1;
		
		try {
			// Replaced before parsing, so even a failed call leaves a new, possibly partly filled
			// profile.
			merchantInfo = new UserProfile();
			JSONObject json = new JSONObject(jsonString);
			
			if (json.has("TagCode")) {
				String tag = json.getString("TagCode");
				if (tag != null)
					rc = Integer.parseInt(tag);
				if (rc == 0) {
					// json.getString throws JSONException for each absent key. The catch turns
					// that into 103.
					merchantInfo.setUserId(json.getString("userId"));
					merchantInfo.setOrderId(json.getString("orderId"));
					merchantInfo.setOrderIdRule(json.getString("orderIdRule"));
					merchantInfo.setCurrency(json.getString("currency"));
					merchantInfo.setAmount(json.getString("amount"));
					merchantInfo.setOrderType(json.getString("orderType"));
					merchantInfo.setProductName(json.getString("productName"));
					merchantInfo.setShowRiskInfo(json.getString("showRiskInfo"));
					merchantInfo.setRiskRule(json.getString("riskRule"));
					merchantInfo.setPassUserId(json.getString("passUserId"));
					rc = 0;
				}
			}
		} catch (JSONException e) {
			rc = 103;
			e.printStackTrace();
		}

		return rc;
	}
}
