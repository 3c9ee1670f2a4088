/*
 * Parses a list of scrolling gift notices from the MsgList string into display items.
 * parseMessages decodes the string as a JSON array and dispatches each element on its type: type 1
 * goes through parseGift into a GiftTextItem, type 2 goes through GiftEventParser into a
 * VipMarqueeItem, and other types are skipped. The Context given at construction is passed to
 * every item and supplies the send-to string resource. gifts stays null until a non-empty MsgList
 * is read.
 */
package com.galmeto.meshow.message.parser;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.meshow.R;
import com.galmeto.meshow.room.gift.GiftTextItem;
import com.galmeto.meshow.room.gift.VipMarqueeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FlyMsgListParser extends BaseParser{
	
	public ArrayList gifts;
	
	private Context context;

	public FlyMsgListParser(Context context, JSONObject json) {
		super(json);
		this.context = context;
	}
	
	public final void parseMessages(){
		String messagesString = readString("MsgList");
		String message = "fly msg:" + messagesString;
		if(!TextUtils.isEmpty(messagesString)){
			try {
				JSONArray ja = new JSONArray(messagesString);
				JSONObject jo;
				int len;
				// A new list replaces any earlier one on each call with non-empty input.
				gifts = new ArrayList();
				len = ja.length();
				for(int i = 0; i < len; i++){
					jo = (JSONObject) ja.get(i);
					// Elements without a type key add nothing to gifts.
					if(jo.has("type")){
						int type = jo.getInt("type");
						String gmessage = "type:" + type;
						switch(type){
						case 1:
							GiftTextItem gift = parseGift(jo);
							if(gift != null)
								gifts.add(gift);
							break;
						case 2:
							GiftEventParser gep = new GiftEventParser(jo);
							gep.parseEvent();
							String nickname = gep.nickname;
							String giftName = gep.giftName;
							int winType = gep.winType;
							int times = gep.times;
							long count = gep.count;
							long time = gep.time;
							// Copies the decoded event fields into the marquee item; valueType and
							// totalMoney are passed afterwards through setters, not the
							// constructor.
							VipMarqueeItem item = new VipMarqueeItem(context, true, time, gep.propId, nickname, giftName, winType, times, count);
							item.setValueType(gep.valueType);
							item.setTotalMoney(gep.totalMoney);
							if(item != null)
								gifts.add(item);
							break;
						default:
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads each field only if present, defaulting to 0 or an empty string, so an entry holding
	 * only a type still yields an item. The sUser, dUser and gift values are JSON encoded as
	 * strings and parsed a second time. Any exception makes this return null, which the caller
	 * skips.
	 */
	private GiftTextItem parseGift(JSONObject json){
		GiftTextItem item = null;
		try{
			// time
			long time = 0;
            if(json.has("time")){
                time = json.getLong("time");
            }
			// count
			int count = 0;
			if(json.has("count")){
				count = json.getInt("count");
			}
			// value type
			int valueType = 0;
			if (json.has("valueType")) {
				valueType = json.getInt("valueType");
			}
			// total money
			long totalMoney = 0;
			if (json.has("totalMoney")) {
				totalMoney = json.getLong("totalMoney");
			}
			// giver
			String propListString;
			int propId = 0;
			String nickname = "";
			if(json.has("sUser")){
				propListString = json.getString("sUser");
				if(!TextUtils.isEmpty(propListString)){
					JSONObject giverJson = new JSONObject(propListString);
					if(giverJson.has("propList")){
						propListString = giverJson.getString("propList");
						if(!TextUtils.isEmpty(propListString)){
							JSONArray tmp = new JSONArray(propListString);
							int plen = tmp.length();
							// propId is the smaller of the first two propList values, e.g. [5, 3]
							// gives 3; later entries are ignored and an empty list leaves 0. A
							// non-integer entry throws, so the whole gift yields null.
							if(plen > 0)
								propId = (Integer)tmp.get(0);
							if(plen > 1)
								propId = Math.min(propId, (Integer)tmp.get(1));
						}
					}
					if(giverJson.has("nickname"))
						nickname = giverJson.getString("nickname");
				}
			}
			// receiver
			String receiver = "";
			// The receiver nickname is the only value taken from dUser.
			if(json.has("dUser")){
				propListString = json.getString("dUser");
				if(!TextUtils.isEmpty(propListString)){
					JSONObject receiverJson = new JSONObject(propListString);
					if(receiverJson.has("nickname"))
						receiver = receiverJson.getString("nickname");
				}
			}
			// gift
			String unit = "";
			String giftName = "";
			String giftUrl = "";
			String giftString;
			if(json.has("gift")){
				giftString = json.getString("gift");
				if(!TextUtils.isEmpty(giftString)){
					JSONObject giftJson = new JSONObject(giftString);
					if(giftJson.has("unit"))
						unit = giftJson.getString("unit");
					if(giftJson.has("giftName"))
						giftName = giftJson.getString("giftName");
					if(giftJson.has("androidSmallIcon"))
						giftUrl = giftJson.getString("androidSmallIcon");
				}
			}
			// The sender and receiver nicknames are joined through the kk_send_to string read from
			// the Context's resources.
			item = new GiftTextItem(context, time, propId, nickname, context.getString(R.string.kk_send_to), receiver, count, unit, giftName, giftUrl);
			item.setValueType(valueType);
			item.setTotalMoney(totalMoney);
		}catch (Exception e) {
			e.printStackTrace();
			item = null;
		}
		return item;
	}
}
