/*
 * Parses the string-encoded array under key a into SongInfo items, taking each element's a as the
 * song id and b as the song name.
 */
package com.galmeto.meshow.message.parser;

import android.text.TextUtils;

import com.galmeto.meshow.model.SongInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ItemListParser extends BaseParser{

	public ArrayList items = new ArrayList();
	
	public ItemListParser(JSONObject json) {
		super(json);
	}
	
	public final void parseItems(){
		try{
			if(json.has("a")){
				String itemString = json.getString("a");
				if(!TextUtils.isEmpty(itemString)){
					JSONArray ja = new JSONArray(itemString);
					JSONObject jo;
					int len = ja.length();
					if(len > 0){
						for(int i = 0; i < len; i++){
							jo = (JSONObject) ja.get(i);
							SongInfo item = new SongInfo();
							if(jo.has("a"))
								item.songId = jo.getString("a");
							if(jo.has("b"))
								item.songName = jo.getString("b");
							// Entries without a non-empty song id are dropped, so items holds only
							// songs with an id.
							if(!TextUtils.isEmpty(item.songId))
								items.add(item);
						}
					}
				}
			}
		}catch(Exception e){
			// Any failure stops parsing; items collected before it are kept.
			e.printStackTrace();
		}
	}
}
