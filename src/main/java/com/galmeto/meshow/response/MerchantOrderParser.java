package com.galmeto.meshow.response;

import org.json.JSONException;
import org.json.JSONObject;

import com.galmeto.meshow.model.UserProfile;

public final class MerchantOrderParser extends BaseParser {
	public UserProfile merchantInfo;
	
	/**
	 * 解析结果
	 */
	@Override
	public final int parse(String jsonString) {
		int rc = -1;
		
		try {
			merchantInfo = new UserProfile();
			// This local shadows the inherited field, so the base getters do not see this
			// response.
			JSONObject json = new JSONObject(jsonString);
			
			if (json.has("TagCode")) {
				String tag = json.getString("TagCode");
				if (tag != null)
					rc = Integer.parseInt(tag);
				if (rc == 0) {
					// All ten fields are required. A missing one throws JSONException, rc becomes
					// 103 even though TagCode was 0, and merchantInfo is left partly filled.
					merchantInfo.setMerchantName(json.getString("merchantName"));
					merchantInfo.setMerchantId(json.getString("merchantId"));
					merchantInfo.setOrderId(json.getString("merchantOrderId"));
					merchantInfo.setOrderTime(json.getString("merchantOrderTime"));
					merchantInfo.setOrderAmount(json.getString("merchantOrderAmt"));
					merchantInfo.setOrderDesc(json.getString("merchantOrderDesc"));
					merchantInfo.setTransTimeout(json.getString("transTimeout"));
					merchantInfo.setCallback(json.getString("callback"));
					merchantInfo.setSign(json.getString("sign"));
					merchantInfo.setMerchantPublicCert(json.getString("merchantPublicCert"));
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
