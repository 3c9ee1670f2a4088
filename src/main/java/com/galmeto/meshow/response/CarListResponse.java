/*
 * Parses a car-list JSON reply into Car objects and returns the TagCode status as an int. The list
 * is built only when the status is 0, and entries whose leftTime is 0 are dropped. Any parse
 * failure is printed and swallowed.
 */
package com.galmeto.meshow.response;

import android.text.TextUtils;

import com.galmeto.meshow.shop.Car;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CarListResponse extends BaseParser {

	/**
	 * Rebuilt on each parse whose status is 0, and left as it was when TagCode is missing or
	 * nonzero.
	 */
	public ArrayList cars;

	@Override
	public final int parse(String json) {
		int rc = -1;
		try {
			this.json = new JSONObject(json);
			if(this.json.has("TagCode")) {
				String rcTmp = this.json.getString("TagCode");
				// A non-numeric TagCode throws here and is caught, so rc stays -1.
				rc = (Integer.parseInt(rcTmp != null ? rcTmp : "-1"));
				if(rc == 0) {

					cars = new ArrayList<Car>();
					final String carListStr = getString("CarList");
					if (!TextUtils.isEmpty(carListStr)) {
						JSONArray list = new JSONArray(carListStr);
						final int length = list.length();
						for (int i = 0; i < length; i++) {
							// A non-object element throws a ClassCastException. The catch then
							// ends parsing with rc already 0 and the list holding only the earlier
							// cars.
							JSONObject item = (JSONObject) list.get(i);
                            Car car = new Car();
                        	// An item with no leftTime field is kept, unlike one whose leftTime is
                        	// 0.
                        	if (item.has("leftTime")) {
                            	long leftTime = item.getLong("leftTime");
                            	// expired cars are skipped
                            	if(leftTime == 0) continue;
                            	car.leftTime = leftTime;
                            }
                            if (item.has("ucId")) {
                            	car.id = item.getInt("ucId");
                            }
                            if (item.has("name")) {
                            	car.name = item.getString("name");
                            }
                            if (item.has("nowPrice")) {
                            	car.nowPrice = item.getLong("nowPrice");
                            }
                            if (item.has("origPrice")) {
                            	car.price = item.getLong("origPrice");
                            }
                            if (item.has("icon")) {
                            	car.iconUrl = item.getString("icon");
                            }
                            if (item.has("photo")) {
                            	car.thumb = item.getString("photo");
                            }
                            cars.add(car);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	}
}
