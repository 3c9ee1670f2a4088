/*
 * Parses a gift-ranking response: when TagCode is 0, the userGiftRankingList value is re-parsed as
 * a JSON array, and each non-null element becomes a ChatRoomInfo appended to rankingList. parse
 * returns the TagCode value, or -1 when TagCode is missing or the outer parse fails. clear leaves
 * both json and rankingList null.
 */
package com.galmeto.meshow.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galmeto.meshow.model.ChatRoomInfo;

public final class GiftRankingParser extends BaseParser
{
    /**
     * parse only appends to this list, so reusing one instance keeps the entries from earlier
     * responses.
     */
    public ArrayList rankingList;
    
    public GiftRankingParser()
    {
        rankingList = new ArrayList();
    }

    @Override
    public final int parse(String jsonString)
    {
        // Stays -1 unless TagCode is present and parses as an integer; a non-numeric TagCode
        // throws into the outer catch, which sets it back to -1.
        int rc = -1;

        String parseMsg = "jsonStr->" + jsonString;
        try
        {
            json = new JSONObject(jsonString);

            if (json.has("TagCode"))
            {
                String tagString = json.getString("TagCode");
                if (tagString != null)
                    rc = Integer.parseInt(tagString);

                if (rc == 0)
                {
                    String rankingStr = "";
                    // The value is fetched as a string and re-parsed as an array; a null here
                    // means the key is absent or unreadable, and the list is then left as it was.
                    rankingStr = getString("userGiftRankingList");
                    if (rankingStr != null)
                    {
                        try
                        {
                            JSONArray array = new JSONArray(rankingStr);
                            JSONObject giftObj;
                            ChatRoomInfo info;
                            int size = array.length();
                            for (int i = 0; i < size; i++)
                            {
                                // A JSON null element prints as "null", so the string test skips
                                // it before the cast to JSONObject.
                                if ((array.get(i) != null) && (!(array.get(i) + "").equals("null")))
                                {
                                    giftObj = (JSONObject) array.get(i);
                                    info = new ChatRoomInfo();
                                    if (giftObj.has("userId"))
                                        giftObj.getInt("userId");
                                    if (giftObj.has("giftId"))
                                        giftObj.getInt("giftId");
                                    if (giftObj.has("giftName"))
                                        info.name = giftObj.getString("giftName");
                                    // ChatRoomInfo fields carry ranking data here: name holds
                                    // giftName, port total, type ranking, status needMore and
                                    // address androidIcon.
                                    if (giftObj.has("total"))
                                        info.port = giftObj.getInt("total");
                                    if (giftObj.has("ranking"))
                                        info.type = giftObj.getInt("ranking");
                                    if (giftObj.has("needMore"))
                                        info.status = giftObj.getInt("needMore");
                                    if (giftObj.has("androidIcon"))
                                        info.address = giftObj.getString("androidIcon");
                                    rankingList.add(info);
                                }
                            }
                        }catch(Exception e) {
                            // Any failure inside the array stops the loop, but entries added so
                            // far stay in rankingList and rc stays 0.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            rc = -1;
        }
        return rc;
    }

    public final void clear()
    {
        json = null;
        if(rankingList!=null){
            rankingList.clear();
        }
        rankingList = null;
    }
}
