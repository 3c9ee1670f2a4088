/*
 * Extracts userId from a reply and returns the TagCode, or -1 when it is absent or unreadable.
 */
package com.galmeto.meshow.response;

import org.json.JSONObject;

public final class UserIdParser extends BaseParser {
	public int userId;

	@Override
	public final int parse(String jsonString) {
		int iReturnValue = -1;
		try {
			this.json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String result = json.getString("TagCode");
				iReturnValue = result != null ? Integer.parseInt(result) : -1;
				// A non-zero code returns before userId is read.
				if (iReturnValue != 0) {
					return iReturnValue;
				}

			}
			// userId is also read when TagCode is missing, but the method still returns -1.
			if (json.has("userId")) {
				this.userId = this.getInt("userId");
                String logMessage = "userId=" + userId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return iReturnValue;
	}

	public final void clear() {
		this.json = null;
	}
}
