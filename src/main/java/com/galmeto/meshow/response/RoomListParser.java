/*
 * Parses a room-list reply into RoomNode objects appended to rooms, plus the total count in
 * roomTotal. parse checks TagCode first and reads the list only when it is 0. Any other code is
 * returned as is, and -1 is returned when TagCode is missing or parsing fails. clear drops the
 * JSON and the list, so it has to be the last call on an instance.
 */
package com.galmeto.meshow.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galmeto.meshow.model.RoomNode;

public final class RoomListParser extends BaseParser {
	/**
	 * Each successful parse appends to this list without emptying it, so repeated parses on one
	 * instance accumulate rooms.
	 */
	public ArrayList rooms = new ArrayList();
	public int roomTotal;

	@Override
	public final int parse(String jsonString) {
		int iReturnValue = -1;
		String logMessage = "jsonStr->" + jsonString;
		try {
			this.json = new JSONObject(jsonString);
			if (this.json.has("TagCode")) {
				String result = this.json.getString("TagCode");
				iReturnValue = result != null ? Integer.parseInt(result) : -1;
				if (iReturnValue != 0) {
					return iReturnValue;
				}

				if (iReturnValue == 0) {

					String jsonStr = getString("roomList");
					if (jsonStr != null) {
						// Rooms are appended before roomTotal is read, so a failure there returns
						// -1 with the rooms already added.
						ArrayList<RoomNode> results = parseRoomList(jsonStr);
						rooms.addAll(results);
					}

					this.roomTotal = getInt("roomTotal");
				}
			} else {
				iReturnValue = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			iReturnValue = -1;
		}

		return iReturnValue;
	}

	/**
	 * Builds one RoomNode per array element. An error partway returns the nodes built so far; a
	 * bad array string returns an empty list.
	 */
	private static ArrayList parseRoomList(String jsonStr) {
		ArrayList list = new ArrayList();

		try {
			JSONArray ja = new JSONArray(jsonStr);
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				JSONObject record = (JSONObject) ja.get(i);
				RoomNode temp = new RoomNode();
				if (record.has("userId")) {
					// The same userId value fills both the room id and the user id.
					temp.setRoomId(record.getInt("userId"));
					temp.setUserId(record.getInt("userId"));
				}
				if (record.has("actorLevel")) {
					temp.setActorLevel(record.getInt("actorLevel"));
				}
				if (record.has("onlineCount")) {
					record.getInt("onlineCount");
				}
				if (record.has("poster_path_272")) {
					temp.setRoomThumbSmall(record.getString("poster_path_272"));
				}
				if (record.has("poster_path_1280")) {
					temp.setRoomThumbBig(record.getString("poster_path_1280"));
				}
				if (record.has("max")) {
					record.getInt("max");
				}
				if (record.has("playtime")) {
					record.getLong("playtime");
				}
				if (record.has("richLevel")) {
					temp.setRichLevel(record.getInt("richLevel"));
				}
				if (record.has("nickname")) {
					// trim removes leading and trailing whitespace from the nickname before it
					// becomes the room name.
					temp.setRoomName(record.getString("nickname").trim());
				}
				if (record.has("gender")) {
					temp.setSex(record.getInt("gender"));
				}
				if (record.has("liveType")) {
					record.getInt("liveType");
				}
				if (record.has("isRookie")) {
					record.getInt("isRookie");
				}
				if (record.has("isWeekly")) {
					record.getInt("isWeekly");
				}
				
				String logMessage =  "roomlist add->" + temp;
				list.add(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public final void clear() {

		// rooms is emptied and then set to null; a later parse would then fail at addAll and
		// return -1.
		this.json = null;
		if (this.rooms != null) {
			this.rooms.clear();
		}
		this.rooms = null;
	}

}
