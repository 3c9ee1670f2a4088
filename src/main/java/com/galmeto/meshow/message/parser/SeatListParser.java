/*
 * Parses the "seatList" string into RoomSeatInfo entries in seats. Name, avatar, seatId and gender
 * come from a nested userInfo string; timestamp comes from price and index from count. Every
 * element adds an entry, even one without userInfo. A JSONException ends the loop and keeps the
 * seats already added, while a non-object element's ClassCastException is not caught and leaves
 * parse().
 */
package com.galmeto.meshow.message.parser;

import android.text.TextUtils;

import com.galmeto.meshow.room.RoomSeatInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SeatListParser extends BaseParser {

    /**
     * Holds RoomSeatInfo objects, appended on every parse() call.
     */
    public ArrayList seats = new ArrayList();

    public SeatListParser(JSONObject json) {
        super(json);
    }

    public final void parse() {
        String seatListStr = readString("seatList");
        String seatListInfo = "seatListStr=" + seatListStr;
        if (!TextUtils.isEmpty(seatListStr)) {
            try {
                JSONArray seatList = new JSONArray(seatListStr);
                final int count = seatList.length();
                for (int i = 0; i < count; i++) {
                    JSONObject seatJo = (JSONObject) seatList.get(i);
                    RoomSeatInfo seatInfo = new RoomSeatInfo();
                    if (seatJo.has("userInfo")) {
                        String info = seatJo.getString("userInfo");
                        // A missing or empty userInfo leaves name, avatar, seatId and gender at
                        // their defaults, yet the seat is still added.
                        if (!TextUtils.isEmpty(info)) {
                            JSONObject userInfo = new JSONObject(info);
                            if (userInfo.has("nickname"))
                                seatInfo.name = userInfo.getString("nickname");
                            if (userInfo.has("portrait_path_128"))
                                seatInfo.avatarUrl = userInfo.getString("portrait_path_128");
                            // seatId is taken from the user's userId, not from a seat number.
                            if (userInfo.has("userId"))
                                seatInfo.seatId = userInfo.getInt("userId");
                            if (userInfo.has("gender"))
                                seatInfo.gender = userInfo.getInt("gender");
                        }

                    }

                    // The seat's price is stored in timestamp and its count in index.
                    if (seatJo.has("price"))
                        seatInfo.timestamp = seatJo.getLong("price");

                    if (seatJo.has("count"))
                        seatInfo.index = seatJo.getInt("count");

                    seats.add(seatInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
