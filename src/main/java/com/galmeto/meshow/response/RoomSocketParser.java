/*
 * Reads a room's socket details from a reply keyed by ErrTag rather than TagCode. When ErrTag is 0
 * it stores the room id, the ws address and an optional permit value. The getters expose them.
 */
package com.galmeto.meshow.response;

import org.json.JSONObject;

public class RoomSocketParser extends BaseParser {
	private static final String TAG = RoomSocketParser.class
			.getSimpleName();

	private int roomId;
	private String socketUrl;
	/**
	 * Stays 0 unless a reply with ErrTag 0 carries permit.
	 */
	private int permit = 0;

	@Override
	public final int parse(String jsonString) {
		int iReturnValue = -1;
		try {
			this.json = new JSONObject(jsonString);
			// Without ErrTag the method returns -1 and keeps the earlier fields.
			if (json.has("ErrTag")) {
				iReturnValue = this.getInt("ErrTag");
                if (iReturnValue == 0) {
                    this.roomId = getInt("roomId");
                    this.socketUrl = getString("ws");
                    if(json.has("permit")){
                    	this.permit = json.getInt("permit");
                    }
                } else {
                    String logMessage = "get room soeket failed:" + iReturnValue;
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
			iReturnValue = -1;
		}
		return iReturnValue;
	}

	public final String getSocketUrl() {
		return socketUrl;
	}

	public final int getRoomId() {
		return roomId;
	}
	
	public final int getPermit(){
		return permit;
	}
}
