/*
 * Reads the "songList" string into SongInfo entries with id, singer and name, keeping only songs
 * with a non-empty songId. The catch takes every Exception, so a null json or a bad element only
 * prints a trace, and songs added before it are kept.
 */
package com.galmeto.meshow.message.parser;

import android.text.TextUtils;

import com.galmeto.meshow.model.SongInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SongListParser extends BaseParser {
	/**
	 * Holds SongInfo objects, appended on every parse() call.
	 */
	public ArrayList songs = new ArrayList();

	public SongListParser(JSONObject json) {
		super(json);
	}

	public final void parse() {

		try {
			if (json.has("songList")) {
				String songListStr = json.getString("songList");
				JSONArray songListArr = new JSONArray(songListStr);
				final int count = songListArr.length();
				if (count > 0) {
					for (int i = 0; i < songListArr.length(); i++) {
						JSONObject temp = (JSONObject) songListArr.get(i);
						SongInfo song = new SongInfo();
						if (temp.has("songId"))
							song.songId = temp.getString("songId");
						if (temp.has("singer"))
							song.singer = temp.getString("singer");
						if (temp.has("price"))
							temp.getLong("price");
						if (temp.has("songName"))
							song.songName = temp.getString("songName");
						// A song without a songId, such as {"songName":"x"}, is dropped.
						if (!TextUtils.isEmpty(song.songId))
							songs.add(song);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
