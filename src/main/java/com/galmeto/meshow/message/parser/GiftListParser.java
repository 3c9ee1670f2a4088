/*
 * Rebuilds the shared GiftManager catalog from a gift list response. parseResources first reads
 * the URL prefixes and suffixes for big icons, small icons, gif and zip files. It then clears
 * GiftManager, stores giftVersion as its selectedIndex and hands the giftList string to
 * parseGiftList. parseGiftList builds one Gift per entry, derives its URLs from the gift id and
 * the stored affixes, and adds it to GiftManager under its category, so the affixes must be read
 * before the list.
 */
package com.galmeto.meshow.message.parser;

import android.text.TextUtils;

import com.galmeto.meshow.room.gift.Gift;
import com.galmeto.meshow.room.gift.GiftCategory;
import com.galmeto.meshow.room.gift.GiftManager;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftListParser extends BaseParser {
	private static final String TAG = GiftListParser.class.getSimpleName();

	private String iconPrefix;
	private String iconSuffix;
	private String smallIconPrefix;
	private String smallIconSuffix;
	private String gifPrefix;
	private String gifSuffix;
	private String zipPrefix;
	private String zipSuffix;
	
	public GiftListParser(JSONObject json) {
		super(json);
	}
	
	public final void parseResources(){
		try{
			String urlString;
			JSONObject urlJson;
			// Without giftListResourceURL nothing is parsed at all, and GiftManager keeps its
			// previous gifts.
			if(json.has("giftListResourceURL")){
				urlString = json.getString("giftListResourceURL");
				urlJson = new JSONObject(urlString);
				if(urlJson.has("androidIcon_preURL"))
					iconPrefix = urlJson.getString("androidIcon_preURL");
				if(urlJson.has("androidIcon_sufURL"))
					iconSuffix = urlJson.getString("androidIcon_sufURL");
				if(urlJson.has("androidSmallIcon_preURL"))
					smallIconPrefix = urlJson.getString("androidSmallIcon_preURL");
				if(urlJson.has("androidSmallIcon_sufURL"))
					smallIconSuffix = urlJson.getString("androidSmallIcon_sufURL");
				if(urlJson.has("androidGif_preURL"))
					gifPrefix = urlJson.getString("androidGif_preURL");
				if(urlJson.has("androidGif_sufURL"))
					gifSuffix = urlJson.getString("androidGif_sufURL");
				if(urlJson.has("androidZip_preURL"))
					zipPrefix = urlJson.getString("androidZip_preURL");
				if(urlJson.has("androidZip_sufURL"))
					zipSuffix = urlJson.getString("androidZip_sufURL");

				if(json.has("giftList")){
					// Clearing happens before parsing, so a later failure leaves the catalog empty
					// or only partly filled.
					GiftManager.getInstance().clear();
					if (json.has("giftVersion")) {
						int giftVersion;
						giftVersion = json.getInt("giftVersion");
						GiftManager.getInstance().selectedIndex = giftVersion;
					}
					parseGiftList(json.getString("giftList"));
				}

			}
		}catch(JSONException e){
			e.printStackTrace();
		}

	}
	
	/**
	 * A failure part way through stops at that entry; gifts already added to GiftManager remain.
	 */
	private void parseGiftList(String gift){
		String msg = "parseGift->" + gift;
		try{
			JSONArray ja = new JSONArray(gift);
			JSONObject jo;
			int len = ja.length();
			int giftId;
			int catalogId;
			String catalogName;
			for(int i = 0; i < len; i++){
				jo = (JSONObject) ja.get(i);
				String gmsg = "gift json:" + jo.toString();
				Gift g = new Gift();
				// Without a giftId the URLs are still built with 0, e.g. iconPrefix + 0 +
				// iconSuffix.
				if(jo.has("giftId")){
					giftId = jo.getInt("giftId");
					g.setGiftId(giftId);
				}else{
					giftId = 0;
				}
				if(jo.has("sendPrice"))
					g.setTime(jo.getInt("sendPrice"));// send price
				if(jo.has("giftName"))
					g.setName(jo.getString("giftName"));
				if(jo.has("unit"))
					jo.getString("unit");
				if(jo.has("catalogName"))
					catalogName = jo.getString("catalogName");
				else
					catalogName = null;
					
				if(jo.has("catalogId"))
					catalogId = jo.getInt("catalogId");
				else
					catalogId = 0;
				if(jo.has("belong"))
					g.setPrice(jo.getInt("belong"));
					
				// Each URL is set only when both its prefix and its suffix are non-empty; with
				// prefix p/, id 12 and suffix .png the big icon becomes p/12.png.
				if(!TextUtils.isEmpty(iconPrefix) && !TextUtils.isEmpty(iconSuffix))// big icon
					g.setIconUrl(iconPrefix + giftId + iconSuffix);
				if(!TextUtils.isEmpty(smallIconPrefix) && !TextUtils.isEmpty(smallIconSuffix))// small icon
					g.setChatThumbUrl(smallIconPrefix + giftId + smallIconSuffix);
				// Catalog 10 takes its animation URL from the gif affixes and every other catalog
				// from the zip affixes, both through setGifUrl.
				if(catalogId == 10){ // gif url
					if(!TextUtils.isEmpty(gifPrefix) && !TextUtils.isEmpty(gifSuffix))
						g.setGifUrl(gifPrefix + giftId + gifSuffix);
				}else{// zip url
					if(!TextUtils.isEmpty(zipPrefix) && !TextUtils.isEmpty(zipSuffix))
						g.setGifUrl(zipPrefix + giftId + zipSuffix);
				}
					
				// Entries without catalogId go into catalog 0 with a null catalog name.
				GiftManager.getInstance().addGift(catalogId, catalogName, g);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		String gm;
		ArrayList<Gift> tmpList;
		for(GiftCategory gc: (Collection<GiftCategory>) GiftManager.getInstance().getCategories()){
			gm = "=====================GiftCategory[" + gc.getCategoryName() + ":" + gc.getCategoryId() + "]========================";
			tmpList = gc.getGifts();
			for(Gift g: tmpList){
				gm = "get gift=>" + g;
			}
		}
	}
}
