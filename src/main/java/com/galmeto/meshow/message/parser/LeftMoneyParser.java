/*
 * Reads the leftMoney balance into a public field when parseLeftMoney runs; if the key is missing
 * or unreadable, the field keeps its earlier value, 0 on a fresh parser.
 */
package com.galmeto.meshow.message.parser;

import org.json.JSONException;
import org.json.JSONObject;

public final class LeftMoneyParser extends BaseParser{
	
	public long leftMoney;

	public LeftMoneyParser(JSONObject json) {
		super(json);
	}
	
	public final void parseLeftMoney(){
		if(json.has("leftMoney")){
			try {
				leftMoney = json.getLong("leftMoney");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
