/*
 * Parses a login reply whose TagCode is a numeric string. When the code is 0 it keeps the token
 * and builds a NameCardParser from the same JSON text, stored in info. clear releases the token,
 * the card parser and the parsed JSON.
 */
package com.galmeto.meshow.response;

import com.galmeto.meshow.task2.response.NameCardParser;

import org.json.JSONObject;

public final class LoginParser extends BaseParser {
	public NameCardParser info;
	public String token;

	/**
	 * The card parser is cleared before its reference is dropped, so any data it holds is released
	 * too.
	 */
	public final void clear() {
		this.token = null;
        if (info != null) {
            info.clear();
        }
		this.info = null;
		this.json = null;
	}
	
	@Override
	public final int parse(String jsonString){
        int iReturnValue = -1;
		String result;
		try {
            this.json = new JSONObject(jsonString);
            if (this.json.has("TagCode")) {
				result = this.json.getString("TagCode");
                // A non-numeric TagCode makes parseInt throw; the catch below then leaves the
                // result at -1.
                iReturnValue =  result != null ? Integer.parseInt(result) : -1;

                if (iReturnValue == 0) {
					this.token = getString("token");
					getInt("RICount");
					getInt("RIGiftTotal");
					
					// The card parser gets the whole reply text, not a nested object.
					this.info = new NameCardParser();
					info.parse(jsonString);

					return iReturnValue;
				}

            }
		} catch (Exception e) {
            e.printStackTrace();
		}
        return iReturnValue;
	}
}
