/*
 * Collects gift-star records from the giftStarList string of a reply into ChatRoomInfo objects and
 * returns TagCode. Errors inside the list are logged and leave the status at 0. A missing TagCode
 * or an outer failure gives -1.
 */
package com.galmeto.meshow.task2.response;

import com.galmeto.meshow.response.BaseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galmeto.meshow.model.ChatRoomInfo;

public final class GiftListParser extends BaseParser {
	/**
	 * Created once; parse only appends, so repeated calls accumulate entries until clear.
	 */
	public ArrayList giftStars = new ArrayList();//用户获得的礼物之星

	@Override
	public final int parse(String jsonString) {
		int iReturnValue = -1;
		String logMessage = "jsonStr->" + jsonString;
		try {
			this.json = new JSONObject(jsonString);
			if (this.json.has("TagCode")) {
				String result = this.json.getString("TagCode");
				iReturnValue = result != null ? Integer.parseInt(result) : -1;
				// Any non-zero status is returned at once, before the list is touched.
				if (iReturnValue != 0) {
					return iReturnValue;
				}

				if (iReturnValue == 0) {

					// The list arrives as a JSON string and is parsed separately. Its own try
					// keeps a malformed list from changing the returned status.
					String jsonStr = getString("giftStarList");
					if (jsonStr != null) {
						try {
							JSONArray ja = new JSONArray(jsonStr);

							int len = ja.length();
							for (int i = 0; i < len; i++) {
								// JSON null entries come back as JSONObject.NULL, whose text is
								// "null", so both checks skip them.
								if (ja.get(i) == null || ja.get(i).toString().equals("null")) {
									continue;
								}
								JSONObject record = (JSONObject) ja.get(i);

								ChatRoomInfo c = new ChatRoomInfo();

								// Records without userId are dropped. The getX calls with
								// discarded results only check types: a wrong type throws and ends
								// the whole list.
								if (record.has("userId")) {
									record.getInt("userId");
									if (record.has("giftId")) {
										record.getInt("giftId");
									}
									if (record.has("giftName")) {
										// giftName goes to name, total to port and androidIcon to
										// address of ChatRoomInfo.
										c.name = record.getString("giftName");
									}
									if (record.has("total")) {
										c.port = record.getInt("total");
									}
									if(record.has("nickname")){
										record.getString("nickname");
									}
									if(record.has("actorLevel")){
										record.getInt("actorLevel");
									}
									if(record.has("androidIcon")){
										c.address = record.getString("androidIcon");
									}
									if(record.has("starGift")){
										record.getInt("starGift");
									}
									if(record.has("richLevel")){
										record.getInt("richLevel");
									}
									
									this.giftStars.add(c);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				iReturnValue = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			iReturnValue = -1;
		}

		return iReturnValue;
	}

	public final void clear() {

		this.json = null;
		if (this.giftStars != null) {
			this.giftStars.clear();
		}
		this.giftStars = null;
	}

}
