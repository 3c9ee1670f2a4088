/*
 * Collects the photo_path_1280 value of each object in a photoList array into photoPaths. A
 * response with no TagCode counts as success (0) and leaves photoPaths as it was. With TagCode 0,
 * an empty photoList or an entry lacking the path gives -1.
 */
package com.galmeto.meshow.response;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PhotoListParser extends BaseParser {
	public ArrayList photoPaths;
	
	/**
	 * 解析结果
	 */
	@Override
	public final int parse(String jsonString) {
		int rc = -1;
		
		try {
			json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String tag = json.getString("TagCode");
				if (tag != null)
					rc = Integer.parseInt(tag);
				
				if (rc == 0) {
		            String photoStr = getString("photoList");
		            if (TextUtils.isEmpty(photoStr)) {
		            	String logMsg = "photoStr = " + photoStr;
		            	rc = -1;
		            } else {
		            	// A new list is made on each TagCode-0 parse, so earlier results are
		            	// dropped; paths gathered before a failing entry stay in it.
		            	photoPaths = new ArrayList<String>();
		            	try {
		            		JSONArray array = new JSONArray(photoStr);
		        			int length = array.length();
		        			for (int i = 0; i < length; i++) {
		        				JSONObject photoObj = (JSONObject) array.get(i);
		        				if (photoObj.has("photo_path_1280")) {
		        					String photoPath = photoObj.getString("photo_path_1280");
			        				photoPaths.add(photoPath);
			        				String photoMsg = "get photo:" + photoPath;
		        				} else {
		        					// The loop stops at the first entry missing the key. With
		        					// three entries where the second lacks it, photoPaths holds
		        					// one path and rc is -1.
		        					rc = -1;
		        					break;
		        				}
		        			}
		            	} catch (Exception e) {
		            		e.printStackTrace();
		            	}
		            }
				}
			} else {
				rc = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			rc = -1;
		}

		return rc;
	}
}
