/*
 * Downloads JSON with an HTTP GET and walks it into a list of lists of maps. For each object,
 * resolutionMap stores the values of the keys listed in nodeId, tagged with wjName and, if set,
 * wjNo. Nested objects whose keys contain an objectName entry recurse into the same inner list.
 * Arrays whose keys contain an arrayName entry each start a new inner list, which holds maps for
 * their elements. getInstance returns a new instance each time, so wjName starts at "Root" and
 * wjNo at null.
 */
package com.ralvifen.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonManager {

	private static JsonManager jsonManager;
	/**
	 * The matched key name and its suffix; they are set just before recursing and read by
	 * resolutionMap to tag maps.
	 */
	private String wjName = "Root";
	private String wjNo = null;

	public static JsonManager getInstance() {
		jsonManager = new JsonManager();
		return jsonManager;
	}

	/**
	 * 解析json
	 */
	public List<List<Map<String, Object>>> resolution(String url,
			String[] objectName, String[] arrayName, List<String> nodeId) {
		HttpManager httpManager = new HttpManager('t');
		String strResult = httpManager.connectHttpGet(url);
		// Strips a leading byte-order mark so that JSONObject can parse the text.
		strResult = JSONTokener(strResult);
		String jsonstr = strResult;
		List<List<Map<String, Object>>> lists = new ArrayList<List<Map<String, Object>>>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// A null response returns an empty outer list.
		if (jsonstr != null) {
			lists.add(list);
			lists = resolutionList(jsonstr, objectName, arrayName, nodeId,
					lists, list);
		}

		return lists;
	}

	/**
	 * 解析json
	 */
	private List<List<Map<String, Object>>> resolutionList(String jsonstr,
			String[] objectName, String[] arrayName, List<String> nodeId,
			List<List<Map<String, Object>>> lists, List<Map<String, Object>> list) {
		JSONObject dataJson;
		JSONArray dataArray = null;
		List<Map<String, Object>> listTemp = list;
		try {
			dataJson = new JSONObject(jsonstr);
			// Records this object's own node values in the current list before descending.
			listTemp = resolutionMap(dataJson, wjName, nodeId, listTemp);
			Iterator<String> it;
			if (objectName != null) {
				// 解析单个Object
				it = dataJson.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					for (int i = 0; i < objectName.length; i++) {
						// Matching is by substring, e.g. objectName "item" matches key "item3" and
						// sets wjNo to "3"; an exact match leaves wjNo null.
						if (key.contains(objectName[i])) {
							wjName = objectName[i];
							wjNo = null;
							if (!key.equals(objectName[i])) {
								wjNo = key.replace(objectName[i], "");
							}
							// The child is turned back into a string and parsed again; a key that
							// holds no object gives "null", which fails to parse and is caught.
							lists = resolutionList(dataJson.optJSONObject(key)
									+ "", objectName, arrayName, nodeId, lists,
									listTemp);
						}
					}
				}
			}
			if (arrayName != null) {
				// 查找数组数据
				it = dataJson.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					for (int i = 0; i < arrayName.length; i++) {
						if (key.contains(arrayName[i])) {
							wjName = arrayName[i];
							// Every matching array gets its own new inner list in lists, and its
							// elements are parsed one by one into that list.
							listTemp = new ArrayList<Map<String, Object>>();
							lists.add(listTemp);
							dataArray = dataJson.optJSONArray(key);
							for (int j = 0; dataArray != null && j < dataArray.length(); j++) {
								wjNo = null;
								lists = resolutionList(
										dataArray.getString(j), objectName,
										arrayName, nodeId, lists, listTemp);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// A parse error is printed and the lists built so far are returned.
			e.printStackTrace();
		}
		return lists;
	}

	/**
	 * 解析节点
	 */
	private List<Map<String, Object>> resolutionMap(JSONObject dataJson,
			String xmlName, List<String> nodeId, List<Map<String, Object>> lists) {
		try {
			// With no nodeId, nothing is recorded for any object.
			if (nodeId == null || nodeId.size() == 0)
				return lists;
			Map<String, Object> mapTemp = new HashMap<String, Object>();
			// The map is added even when no key matches; NetManager.cleanLists later removes such
			// empty maps.
			lists.add(mapTemp);
			String value;
			Iterator<String> it = dataJson.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				for (int i = 0; i < nodeId.size(); i++) {
					if (key.equals(nodeId.get(i))) {
						value = dataJson.getString(key);
						mapTemp.put(key, value);
					}
				}
			}
			if (mapTemp.size() > 0) {
				mapTemp.put("wjName", xmlName);
				if (wjNo != null) {
					mapTemp.put("wjNo", wjNo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lists;
	}

	private String JSONTokener(String in) {
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}

}
