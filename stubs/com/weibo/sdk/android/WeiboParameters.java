// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android): request parameters in order.
package com.weibo.sdk.android;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class WeiboParameters {

	public final ArrayList<String> keys = new ArrayList<String>();
	public final ArrayList<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		if (value != null) {
			keys.add(key);
			values.add(value);
		}
	}

	public void add(String key, int value) {
		add(key, String.valueOf(value));
	}

	/** a=1&b=2, url-encoded */
	public String encodeUrl() {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < keys.size(); i++)
				sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(keys.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(values.get(i), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		return sb.toString();
	}
}
