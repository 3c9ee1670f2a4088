/*
 * Reads roomId and mediaAddress. Absent keys leave 0 and null, and any exception, even from a null
 * json, is printed instead of thrown.
 */
package com.galmeto.meshow.message.parser;

import org.json.JSONObject;

public final class MediaAddressParser extends BaseParser {
	public int roomId;
	public String mediaAddress;

	public MediaAddressParser(JSONObject json) {
		super(json);
	}

	public final void parse() {

		try {
			// 房间ID
			if (json.has("roomId"))
				roomId = json.getInt("roomId");

			// 流地址
			if (json.has("mediaAddress"))
				mediaAddress = json.getString("mediaAddress");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
