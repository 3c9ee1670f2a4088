/*
 * Parses the "ParkList" string into RoomParkInfo entries in parks, in array order. An element with
 * state 0 or no state becomes a blank RoomParkInfo. Any other element stores its state in index
 * and fills the rest from the keys it has. A JSONException ends parsing and keeps earlier entries,
 * but only JSONException is caught, so a ClassCastException from a non-object element leaves
 * parse().
 */
package com.galmeto.meshow.message.parser;

import android.text.TextUtils;

import com.galmeto.meshow.room.RoomParkInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParkListParser extends BaseParser {
	/**
	 * Holds RoomParkInfo objects. Each parse() call appends to it.
	 */
	public ArrayList parks = new ArrayList();

	public ParkListParser(JSONObject json) {
		super(json);
	}

	public final void parse() {
		String parkListStr = readString("ParkList");
		// isEmpty covers both a missing key (null) and an empty string.
		if (!TextUtils.isEmpty(parkListStr)) {
			try {
				JSONArray parkList = new JSONArray(parkListStr);
				int len = parkList.length();
				String lenInfo = "parkList len=" + len;
				for (int i = 0; i < len; i++) {
					JSONObject parkJo = (JSONObject) parkList.get(i);
					String parkInfo = "parkJo=" + parkJo;
					RoomParkInfo roomPark = new RoomParkInfo();
					int state = 0;
					if (parkJo.has("state")) {
						state = parkJo.getInt("state");
					}
					// Adding a blank entry for state 0 keeps one entry in parks per array element.
					if (state == 0) {
						parks.add(roomPark);
					} else {
						// Keys land in fields with other names: state goes to index, parkPrice to
						// level, userId to carId, carPrice to time and priceIncrement to state.
						roomPark.index = state;
						if (parkJo.has("parkPrice"))
							roomPark.level = parkJo.getInt("parkPrice");
						if (parkJo.has("userId"))
							roomPark.carId = parkJo.getInt("userId");
						if (parkJo.has("doTime"))
							parkJo.getLong("doTime");
						if (parkJo.has("carPhotoUrl"))
							roomPark.carThumbUrl = parkJo.getString("carPhotoUrl");
						if (parkJo.has("carIconUrl"))
							roomPark.avatarUrl = parkJo.getString("carIconUrl");
						if (parkJo.has("nickname"))
							roomPark.userName = parkJo.getString("nickname");
						if (parkJo.has("carPrice"))
							roomPark.time = parkJo.getLong("carPrice");
						if (parkJo.has("carName"))
							roomPark.carName = parkJo.getString("carName");
						if (parkJo.has("priceIncrement"))
							roomPark.state = parkJo.getInt("priceIncrement");
						String addInfo = "add " + roomPark;
						parks.add(roomPark);
					}
				}

			} catch (JSONException e) {
				String errorInfo = "json e:" + e.getMessage();
				e.printStackTrace();
			}
		}

	}
}
