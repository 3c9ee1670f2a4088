/*
 * Turns a reply's luckyIdList into a list of CardItem entries, each marked as in use or not by
 * comparing it with validLuckyId. The list exists only after a reply with TagCode 0. getLuckyIds
 * then returns it, and each such parse replaces it.
 */
package com.galmeto.meshow.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galmeto.meshow.model.CardItem;

public class LuckyIdParser extends BaseParser {

	private final String TAG = LuckyIdParser.class
			.getSimpleName();
	/**
	 * Stays null until a parse sees TagCode 0; clear leaves it as is.
	 */
	private ArrayList luckyIds;

	public final ArrayList getLuckyIds() {
		return luckyIds;
	}

	@Override
	public final int parse(String jsonString) {
		int iReturnValue = -1;
		try {
            this.json = new JSONObject(jsonString);
            if (this.json.has("TagCode")) {
				String result = this.json.getString("TagCode");
                iReturnValue = result != null ? Integer.parseInt(result) : -1;

                if (iReturnValue == 0) {
					luckyIds = new ArrayList();

					// This id is the one currently in use; the loop compares each listed id with
					// it.
					int validId = getInt("validLuckyId");

					// Errors while reading the list are caught here, so entries added before the
					// failure stay and the method still returns 0.
					try {
                        if (this.json.has("luckyIdList")) {
                            String jsonStr = this.json.getString("luckyIdList");

                            JSONArray ja = new JSONArray(jsonStr);

							int len = ja.length();

                            for (int i = 0; i < len; i++) {

                                // An element that is not a JSON object throws here, which ends the
                                // loop through the inner catch.
                                JSONObject luckyId = (JSONObject) ja.get(i);
                                CardItem cardItem = new CardItem();

                                if (luckyId.has("luckyId")) {
                                    // Both id and luckyId hold the same number.
                                    cardItem.id = cardItem.luckyId = luckyId.getInt("luckyId");
                                    // type 2: a card the owner can put in use
                                    cardItem.type = 2;
                                    // For example, validLuckyId 888 with list ids 888 and 999
                                    // gives status 1 for the first and 2 for the second.
                                    if (validId == luckyId.getInt("luckyId")) {
                                        cardItem.status = 1;
                                    } else {
                                        cardItem.status = 2;

                                    }
                                }

                                // Items without leftTime keep CardItem's own default for that
                                // field.
                                if (luckyId.has("leftTime")) {
                                    cardItem.leftTime = luckyId.getLong("leftTime");
                                }
                                // An entry lacking luckyId is still added, with only leftTime
                                // possibly set.
                                luckyIds.add(cardItem);

                            }
                        }

					} catch (Exception e) {
						e.printStackTrace();
					}
					if (luckyIds != null) {
						String logMessage = "get luckid size=>" + luckyIds.size();
					}
					return iReturnValue;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			iReturnValue = -1;
		}
		return iReturnValue;

	}

	public final void clear() {
		this.json = null;
	}
}
