package com.galmeto.meshow.response;

import org.json.JSONObject;

public final class TagCodeParser extends BaseParser {
	@Override
	public final int parse(String jsonString) {
		int rc = -1;
		
		try {
			// Local variable; the inherited json is not updated. Returns -1 when TagCode is
			// missing or not numeric.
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
