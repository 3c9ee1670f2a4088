/*
 * Turns the "fansList" value, a JSON array held as text, into RoomNode entries appended to fans.
 * Each entry gets user id, lucky id and contribution, plus avatar, nickname, rich level and gender
 * from a nested userInfo string. Entries without a positive user id are dropped. Any exception
 * ends the loop, and entries already added are kept.
 */
package com.galmeto.meshow.message.parser;

import com.galmeto.meshow.model.RoomNode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FansListParser extends BaseParser {
    /**
     * Holds RoomNode objects. Each parse() call appends to it, so parsing twice duplicates
     * entries.
     */
    public ArrayList fans = new ArrayList();

    public FansListParser(JSONObject json) {
        super(json);
    }

    public final void parse() {
        try {
            if (json.has("fansList")) {
                // The list is read as text and parsed again, so the value must be a JSON array
                // string.
                String fansStr = json.getString("fansList");
                JSONArray fansArr = new JSONArray(fansStr);
                final int count = fansArr.length();
                if (count > 0) {
                    for (int i = 0; i < fansArr.length(); i++) {
                        // An element that is not an object throws ClassCastException here; the
                        // outer catch then ends parsing for the rest of the list.
                        JSONObject temp = (JSONObject) fansArr.get(i);
                        RoomNode fans = new RoomNode();
                        if (temp.has("userId"))
                            fans.setUserId(temp.getInt("userId"));
                        if (temp.has("luckyId"))
                            fans.setLuckyId(temp.getInt("luckyId"));
                        if (temp.has("totalConsume"))
                            fans.setContribution(temp.getLong("totalConsume"));
                        if (temp.has("userInfo")) {
                            String userInfoStr = temp.getString("userInfo");
                            JSONObject userInfoobj = new JSONObject(userInfoStr);
                            if (userInfoobj.has("portrait_path_128"))
                                fans.setAvatar(userInfoobj.getString("portrait_path_128"));
                            if (userInfoobj.has("nickname"))
                                fans.setRoomName(userInfoobj.getString("nickname"));
                            if (userInfoobj.has("richLevel"))
                                fans.setRichLevel(userInfoobj.getInt("richLevel"));
                            // A missing gender inside userInfo falls back to 1. When userInfo
                            // itself is absent, sex keeps RoomNode's default of 0.
                            if (userInfoobj.has("gender"))
                                fans.setSex(userInfoobj.getInt("gender"));
                            else
                                fans.setSex(1);
                        }
                        // A new RoomNode starts with userId 0, so an element without a userId, or
                        // with a userId of 0 or below, is skipped. For example, {"luckyId":5} adds
                        // nothing.
                        if(fans.getUserId() > 0)
                            this.fans.add(fans);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
