/*
 * Decodes one gift event into fields: time, the sender's nickname, rich level, id and prop id from
 * a nested userInfo string, the gift name from a nested gift string, and the win type, times,
 * count, playFlash flag, value type and total money. Callers run parseEvent and then read the
 * fields, as FlyMsgListParser does for its type 2 entries.
 */
package com.galmeto.meshow.message.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GiftEventParser extends BaseParser {
	
	public int userId;
	public String nickname;
	public int propId;
	public int richLevel;
	public String giftName;
	public long time;
	public int winType;
	public int times;
	public long count;
	public boolean playFlash;
	/**
	 * valueType and totalMoney are package-private, so only classes in this package read them.
	 */
	int valueType;
	long totalMoney;

	public GiftEventParser(JSONObject json) {
		super(json);
	}
	
	public final void parseEvent(){
		try{
			if(json.has("time"))
				time = json.getLong("time");
			if(json.has("userInfo")){
				String userString = json.getString("userInfo");
				// A malformed userInfo is caught here, so the gift, winType and other top-level
				// keys are still read.
				try{
					JSONObject userJson = new JSONObject(userString);
					if(userJson.has("nickname"))
						nickname = userJson.getString("nickname");
					if(userJson.has("richLevel"))
						richLevel = userJson.getInt("richLevel");
					if(userJson.has("userId"))
						userId = userJson.getInt("userId");
					if(userJson.has("propList")){
						String tmp = userJson.getString("propList");
						JSONArray listArray = new JSONArray(tmp);
						int len = listArray.length();
						// propId takes the smaller of the first two propList entries, e.g. [7, 2]
						// gives 2; an empty list leaves it unchanged.
						if(len > 0){
							propId = (Integer) listArray.get(0);
							if(len >= 2)
								propId = Math.min((Integer)listArray.get(1), propId);
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			// Unlike userInfo, a malformed gift string throws to the outer catch and skips every
			// later key.
			if(json.has("gift")){
				String giftString = json.getString("gift");
				JSONObject giftJson = new JSONObject(giftString);
				if(giftJson.has("giftName"))
					giftName = giftJson.getString("giftName");
			}
			if(json.has("winType"))
				winType = json.getInt("winType");
			if(json.has("times"))
				times = json.getInt("times");
			if(json.has("count"))
				count = json.getLong("count");
			// Only the value 1 sets playFlash; any other number leaves it false.
			if(json.has("playFlash"))
				playFlash = json.getInt("playFlash") == 1 ? true : false;
			// value type
			if (json.has("valueType")) {
				valueType = json.getInt("valueType");
			}
			// total money
			if (json.has("totalMoney")) {
				totalMoney = json.getLong("totalMoney");
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}


}
