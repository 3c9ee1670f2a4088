/*
 * Parses one user's room entry into a RoomMember plus room-wide data. parseRoomInfo reads the user
 * and guest counts, then decodes the userInfo string to fill member's levels, avatar, gender, id,
 * nickname, platform, identity, lucky number and VIP id. It also reads carInfo and sortIndex from
 * the outer JSON and the medal array from userInfo. member is created with the parser and filled
 * in place, so callers read it after parseRoomInfo.
 */
package com.galmeto.meshow.message.parser;

import android.text.TextUtils;

import com.galmeto.meshow.room.webkit.RoomMember;
import com.galmeto.meshow.shop.Car;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RoomInfoParser extends BaseParser{
	
    public RoomMember member = new RoomMember();

    // count
    public int userCount;
    public int guestCount;

    public Car car;

    public int sortIndex;
    public boolean hasMedal;

    public RoomInfoParser(JSONObject json) {
        super(json);
    }

    public final void parseRoomInfo() {
        /* count */
        userCount = readInt("userCount");
        guestCount = readInt("guestCount");

        String tmpString = readString("userInfo");
        // With no userInfo only the two counts are set; member, car, sortIndex and hasMedal keep
        // their defaults.
        if (TextUtils.isEmpty(tmpString)) {
            return;
        }

        JSONArray jsonArray;
        try {
            JSONObject jsonObject = new JSONObject(tmpString);

            // actor level, portrait & gender
            if (jsonObject.has("actorLevel")) {
                member.actorLevel = jsonObject.getInt("actorLevel");
            }
            if (jsonObject.has("portrait_path_128")) {
                member.avatarUrl = jsonObject.getString("portrait_path_128");
            }
            // A missing gender defaults to 1.
            if (jsonObject.has("gender")) {
                member.gender = jsonObject.getInt("gender");
            } else {
                member.gender = 1;
            }

            if (jsonObject.has("richLevel")) {
                member.richLevel = jsonObject.getInt("richLevel");
            }

            if (jsonObject.has("userId")) {
                member.userId = jsonObject.getInt("userId");
            }
            if (jsonObject.has("nickname")) {
                member.userName = jsonObject.getString("nickname");
            }
            if (jsonObject.has("platform")) {
                member.platform = jsonObject.getInt("platform");
            }

            if (jsonObject.has("identity")) {
                member.identity = jsonObject.getInt("identity");
            }
            if (jsonObject.has("luckyId")) {
                member.prettyNum = jsonObject.getInt("luckyId");
            }

            // vip
            if (jsonObject.has("propList")) {
                tmpString = jsonObject.getString("propList");
                if (!TextUtils.isEmpty(tmpString)) {
                    jsonArray = new JSONArray(tmpString);
                    int len = jsonArray.length();
                    int tmp;
                    // While vipId is 0 the current entry is taken, and 100001 replaces any other
                    // value later, e.g. [5, 100001, 7] gives 100001 and [5, 7] gives 5; a leading
                    // 0 lets the next entry take its place.
                    for (int i = 0; i < len; i++) {
                        tmp = (Integer) jsonArray.get(i);
                        if (member.vipId == 0) {
                            member.vipId = tmp;
                        } else if (tmp == 100001 && member.vipId != 100001) {
                            member.vipId = tmp;
                        }
                    }
                }
            }

            /* car */
            String carInfoStr = readString("carInfo");
            String msg = "carInfoStr = " + carInfoStr;
            if (carInfoStr != null && !TextUtils.isEmpty(carInfoStr.trim())) {
                car = new Car();
                JSONObject carJson = new JSONObject(carInfoStr);
                if (carJson.has("name")) {
                    car.name = carJson.getString("name");
                }
                if (carJson.has("carPhotoUrl")) {
                    car.thumb = carJson.getString("carPhotoUrl");
                }
            }

            /* sortIndex */
            sortIndex = readInt("sortIndex");

            /* gift star */
            if (jsonObject.has("medal")) {
                tmpString = jsonObject.getString("medal");
                if (!TextUtils.isEmpty(tmpString)) {
                    jsonArray = new JSONArray(tmpString);
                    if (jsonArray.length() > 0) {
                        hasMedal = true;
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error stops parsing; member fields set before it keep their values.
            e.printStackTrace();
        }
    }
}
