/*
 * Parses one page of user dynamics. After a TagCode of 0 it reads pageTotal and turns each
 * newsList record into a MessageInfo in newsItems. A nonzero TagCode is returned as it is, any
 * exception gives 103, and a missing TagCode gives -1.
 */
package com.galmeto.meshow.task2.response;

import com.galmeto.meshow.response.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galmeto.meshow.model.MessageInfo;

public final class UserDynamicParser extends BaseParser {
	public List newsItems;

	public int pageTotal = 0;

	@Override
	public final int parse(String jsonString) {
		int iReturnValue = -1;
		try {

			this.json = new JSONObject(jsonString);
			// Reset on every call, so a nonzero or failed answer leaves an empty list instead of
			// the previous page.
			newsItems = new ArrayList();
			if (json.has("TagCode")) {
				String result = json.getString("TagCode");
				int rc = result != null ? Integer.parseInt(result) : -1;
				if (rc != 0) {
					iReturnValue = rc;
				} else {
					iReturnValue = 0;

					pageTotal = json.getInt("pageTotal");
					JSONArray recordArray = json.getJSONArray("newsList");

					for (int i = 0; i < recordArray.length(); i++) {
						MessageInfo temp = new MessageInfo();
						JSONObject record = recordArray.getJSONObject(i);
						if (record.has("resourceUrl")) {
							String resourceUrl = record.getString("resourceUrl");
							JSONObject urlobj = new JSONObject(resourceUrl);
							// resourceUrl is itself JSON text; both picture urls join the
							// top-level pathPrefix with one of its paths, path_128 into suffix and
							// path_1280 into prefix.
							temp.suffix = json.getString("pathPrefix") + urlobj.getString("path_128");
							temp.prefix = json.getString("pathPrefix") + urlobj.getString("path_1280");
						}
						temp.time = record.getLong("publishedTime");
						temp.text = record.getString("content");
						temp.kind = record.getInt("newsId");
						// nickname and userId are read but not kept; a record without either one
						// throws, and the whole parse returns 103.
						record.getString("nickname");
						record.getInt("userId");
						temp.count = record.getInt("commentCount");

						newsItems.add(temp);

					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			iReturnValue = 103;
		}
		return iReturnValue;
	}


}
