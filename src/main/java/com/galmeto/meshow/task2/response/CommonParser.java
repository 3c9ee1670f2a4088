/*
 * Reads only the TagCode status from a JSON reply and returns it as an int. The result stays -1
 * when the field is absent or any parse step throws.
 */
package com.galmeto.meshow.task2.response;

import com.galmeto.meshow.response.BaseParser;

import org.json.JSONObject;

public final class CommonParser extends BaseParser {
	@Override
	public final int parse(String jsonString) {
		int rc = -1;
		
		try {
			JSONObject json = new JSONObject(jsonString);
			
			if (json.has("TagCode")) {
				String tag = json.getString("TagCode");
				if (tag != null)
					rc = Integer.parseInt(tag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rc;
	}
	
	public final void clear() {
		json = null;
	}

}
