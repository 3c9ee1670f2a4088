/*
 * Parses the room's user list: the user and guest counts and, from the userList string, one
 * RoomMember per array entry with id, nickname, avatar, gender, levels, platform, VIP id, identity
 * and lucky number. Members are appended to the public list, so calling parseUsers twice adds them
 * twice.
 */
package com.galmeto.meshow.message.parser;

import com.galmeto.meshow.room.webkit.RoomMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserListParser extends BaseParser{

	public ArrayList members = new ArrayList();
	
	// count
	public int userCount;
	public int guestCount;

	public UserListParser(JSONObject json) {
		super(json);
	}

	public final void parseUsers() {
		userCount = readInt("userCount");
		guestCount = readInt("guestCount");
		String userString = readString("userList");
		if (userString != null) {
			try {
				JSONArray array = new JSONArray(userString);
				int len = array.length();
				for (int i = 0; i < len; i++) {
					RoomMember m = new RoomMember();

					JSONObject jo = (JSONObject) array.get(i);
					if(jo.has("userId"))
						m.userId = jo.getInt("userId");
					if(jo.has("nickname"))
						m.userName = jo.getString("nickname");
					if(jo.has("portrait_path_128"))
						m.avatarUrl = jo.getString("portrait_path_128");
					// Gender defaults to 1 when absent.
					if(jo.has("gender"))
						m.gender = jo.getInt("gender");
					else
						m.gender = 1;
					if(jo.has("actorLevel"))
						m.actorLevel = jo.getInt("actorLevel");
					if(jo.has("richLevel"))
						m.richLevel = jo.getInt("richLevel");
					if(jo.has("platform"))
						m.platform = jo.getInt("platform");
					// A null or empty propList leaves vipId untouched; a single entry is used as
					// is, and two or more give the smaller of the first two, e.g. [9, 4, 1] gives
					// 4.
					if(jo.has("propList") && !jo.isNull("propList") && jo.getString("propList").length() > 0){ // VIP
						String tmp = jo.getString("propList");
						JSONArray listArray = new JSONArray(tmp);
						int len1;
						len1 = listArray.length();
						if(len1 == 1)
							m.vipId = ((Integer)listArray.get(0)).intValue();
						else if(len1 > 1)
							m.vipId = Math.min(((Integer)listArray.get(1)).intValue(), ((Integer)listArray.get(0)).intValue());
					}
					if(jo.has("identity"))
						m.identity = jo.getInt("identity");
					if(jo.has("luckyId"))
						m.prettyNum = jo.getInt("luckyId");// pretty number
					
					String gmsg = "get mem->" + m;
					members.add(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
