/*
 * Parses one page of a room listing: on TagCode 0, the room entries are taken from roomList, or
 * else from fansList, parsed by ApiRequests.parseRoomList and appended to roomList, and pageTotal
 * is read. The result is the TagCode value, or -1 when TagCode is absent or any step throws.
 */
package com.galmeto.meshow.response;

import java.util.ArrayList;

import org.json.JSONObject;

import com.galmeto.meshow.dynamic.ApiRequests;

public final class PagedRoomListParser extends BaseParser
{
    public ArrayList roomList;
    
    /**
     * Left unchanged unless TagCode is 0; it becomes 0 when the response has no pageTotal.
     */
    public int pageTotal;
    
    public PagedRoomListParser()
    {
        roomList = new ArrayList();
    }
    
    @Override
    public final int parse(String jsonString)
    {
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
                    if(json.has("pathPrefix")){
                        String pathPrefix = json.getString("pathPrefix");
                    }
                    String roomListStr = "";
                    // roomList takes priority: fansList is read only when roomList is absent or
                    // unreadable, so a response holding both yields only the rooms.
                    roomListStr = getString("roomList");
                    if(roomListStr!=null){
                        roomList.addAll(ApiRequests.parseRoomList(roomListStr));
                    }else if(getString("fansList")!=null){
                        roomList.addAll(ApiRequests.parseRoomList(getString("fansList")));
                    }
                    pageTotal = getInt("pageTotal");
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
        if(roomList!=null){
            roomList.clear();
        }
        roomList = null;
    }
}
