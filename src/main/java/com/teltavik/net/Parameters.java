/*
 * Collects request parameters in insertion order and encodes them as a URL query string.
 */
package com.teltavik.net;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数
 */
public class Parameters {

	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	/**
	 * Adding an existing key replaces its value but keeps its original position.
	 */
	public void add(String key, String value) {
		values.put(key, value);
	}

	public void clear() {
		values.clear();
	}

	/** key=value&... ，UTF-8编码 */
	public String encodeUrl() {
		StringBuilder sb = new StringBuilder();
		try {
			// A null value is sent as an empty string, and URLEncoder turns a space into '+', so
			// a=x y becomes a=x+y.
			for (Map.Entry<String, String> e : values.entrySet())
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
