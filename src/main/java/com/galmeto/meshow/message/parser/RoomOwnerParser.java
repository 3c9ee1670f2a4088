/*
 * Extracts the room owner from a roomOwner string that holds a nested userInfo string. parseOwner
 * builds a UserInfo from it, keeps nextStartTime separately and, when a medal list is present,
 * fills giftStars through parseGiftStars. The getters return null or 0 until parseOwner has run
 * and found the data.
 */
package com.galmeto.meshow.message.parser;

import android.text.TextUtils;

import com.galmeto.meshow.model.UserInfo;
import com.galmeto.meshow.room.gift.Gift;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomOwnerParser extends BaseParser {
	private static final String TAG = RoomOwnerParser.class.getSimpleName();
	private UserInfo owner;
	private ArrayList giftStars;
	private long nextStartTime;
	
	public RoomOwnerParser(JSONObject json) {
		super(json);
	}
	
	public final void parseOwner(){
		String owenerString = readString("roomOwner");
		if(owenerString == null){
			return;
		}
		String msg = "parseRoomOwnerInfo->" + owenerString;
		String ownerInfoString;
		try {
			JSONObject ownerJson = new JSONObject(owenerString);
			// getString throws when userInfo is missing, so the owner stays null in that case.
			ownerInfoString = ownerJson.getString("userInfo");
			msg = "ownerInfoString=>" + ownerInfoString;
			if(ownerInfoString != null){
				ownerJson = new JSONObject(ownerInfoString);
				owner = new UserInfo();
				if(ownerJson.has("userId"))
					owner.setUserId(ownerJson.getInt("userId"));
				if(ownerJson.has("nickname"))
					owner.setNickName(ownerJson.getString("nickname"));
				if(ownerJson.has("richLevel"))
					owner.setRicheLv(ownerJson.getInt("richLevel"));
				if(ownerJson.has("actorLevel"))
					owner.setActorLevel(ownerJson.getInt("actorLevel"));
                if(ownerJson.has("nextStartTime")){
                    nextStartTime = ownerJson.getLong("nextStartTime");
                }
				if(ownerJson.has("gender"))
					owner.setSex(ownerJson.getInt("gender"));
				if(ownerJson.has("portrait_path_128"))
					owner.setAvatarUrl(ownerJson.getString("portrait_path_128"));
				// The portrait_path_256 value is stored as the description and is read without a
				// has check: if it is absent, the exception ends parsing after the earlier fields
				// were set, and the medals are skipped.
				owner.setDescription(ownerJson.getString("portrait_path_256"));

				if(ownerJson.has("medal")){
					parseGiftStars(ownerJson.getString("medal"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final UserInfo getOwner(){
		return owner;
	}
	
	public final ArrayList getGiftStars(){
		return giftStars;
	}

    public final long getNextStartTime() {
        return nextStartTime;
    }
	
	/**
	 * Each medal entry is an object whose content is a string holding a gift string; only gifts
	 * with an androidIcon become Gift items, carrying that icon as their chat thumbnail.
	 */
	private void parseGiftStars(String gift){
		String msg = "parseGiftStar:" + gift;
		// giftStars is replaced on each call, and a parse error keeps the stars collected so far.
		giftStars = new ArrayList();
		String giftInfoString;
		try{
			JSONArray ja = new JSONArray(gift);
			JSONObject jo;
			int len = ja.length();
			for(int i = 0; i < len; i++){
				jo = (JSONObject) ja.get(i);
				if(jo.has("content")){
					giftInfoString = jo.getString("content");
					if(!TextUtils.isEmpty(giftInfoString)){
						jo = new JSONObject(giftInfoString);
						if(jo.has("gift")){
							giftInfoString = jo.getString("gift");
							if(!TextUtils.isEmpty(giftInfoString)){
								jo = new JSONObject(giftInfoString);
								Gift g = new Gift();
								if(jo.has("androidIcon")){
									g.setChatThumbUrl(jo.getString("androidIcon"));
									giftStars.add(g);
								}								
							}
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
