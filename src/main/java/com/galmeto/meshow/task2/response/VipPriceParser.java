/*
 * Parses the VIP price list. After a TagCode of 0 it reads propList, a JSON array held as text,
 * and parseProp turns each entry into a ShopData with one IndexRange per price. Entries without
 * propId or propPriceList are dropped. A nonzero TagCode is returned at once; otherwise the result
 * is 0 only for a non-empty propList, else -1.
 */
package com.galmeto.meshow.task2.response;

import com.galmeto.meshow.response.BaseParser;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galmeto.meshow.shop.IndexRange;
import com.galmeto.meshow.shop.ShopData;

public final class VipPriceParser extends BaseParser {
	/**
	 * parse appends to this list and never clears it, so items from earlier calls stay.
	 */
	public ArrayList props = new ArrayList();

	@Override
	public final int parse(String jsonString) {
		int iReturnValue = -1;
		String logMessage = "jsonStr->" + jsonString;
		try {
			this.json = new JSONObject(jsonString);
			if (this.json.has("TagCode")) {
				String result = this.json.getString("TagCode");
				int rc = result != null ? Integer.parseInt(result) : -1;
				if (rc != 0) {
					return rc;
				}
				if (this.json.has("TagCode")) {
					String jsonStr = this.json.getString("propList");
					if (!TextUtils.isEmpty(jsonStr)) {
						JSONArray ja = new JSONArray(jsonStr);
						int len = ja.length();
						for (int i = 0; i < len; i++) {
							// Each element must be a JSON object; anything else throws, which ends
							// the loop with -1 while the entries already added stay in props.
							ShopData data = parseProp((JSONObject) ja.get(i));
							if (data != null) {
								props.add(data);
							}
						}
						// An empty propList, or any exception such as a missing propList, leaves
						// -1.
						iReturnValue = rc;
					}
				}
			} else {
				iReturnValue = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return iReturnValue;
	}

	/**
	 * Returns null only when propId or propPriceList is missing; a JSON error after that returns
	 * the ShopData with the ranges read so far.
	 */
	private static ShopData parseProp(JSONObject ja) {
		ShopData shopdata = null;
		String logMessage =  "getVip->" + ja.toString();
		try {
			int propId = ja.has("propId") ? ja.getInt("propId") : -1;
			String priceListStr = ja.has("propPriceList") ? ja.getString("propPriceList") : null;
			if(propId != -1 && priceListStr != null){
				shopdata = new ShopData();
				shopdata.pageIndex = propId;
				
				JSONArray priceArray = new JSONArray(priceListStr);
				int len = priceArray.length();
				for(int i = 0; i < len; i++){
					JSONObject price = (JSONObject) priceArray.get(i);
					int period = price.has("periodOfValidity") ? price.getInt("periodOfValidity") : 0;
					int currentPrice = price.has("propPrice") ? price.getInt("propPrice") : 0;
					int originalPrice = price.has("originalPrice") ? price.getInt("originalPrice") : 0;
					
					// The fields are reused: {periodOfValidity:30, propPrice:90,
					// originalPrice:100} gives minIndex 30, maxIndex 100 and count 90, and a
					// missing price field counts as 0.
					IndexRange range = new IndexRange();
					range.minIndex = period;
					range.maxIndex = originalPrice;
					range.count = currentPrice;
					shopdata.cars.add(range);
				}
			}else{
				logMessage = "vipId="+propId+",priceListStr="+priceListStr;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return shopdata;
	}

}
