/*
 * Keeps its keys in an ordered list beside a HashMap of values: the list gives each key its
 * position and the map gives its value. Writes keep the two in step, so size() and get(index)
 * agree.
 */
package com.ralvifen.mala.ui.common;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按插入顺序编号的HashMap: 可按key或按位置取值。
 * 已有的key再put时只替换值, 位置不变。
 */
public class IndexHashMap<V> {

	ArrayList<String> keys = new ArrayList<String>();
	HashMap<String, V> map = new HashMap<String, V>();

	public void put(String key, V value) {
		if (!map.containsKey(key)) {
			keys.add(key);
		}
		map.put(key, value);
	}

	/**
	 * 放到位置index(如0: 最前)
	 */
	public void put(String key, V value, int index) {
		// The key is removed first, so index counts positions without it. For keys a, b, c,
		// put("c", v, 0) gives c, a, b. index must lie between 0 and the size after that removal.
		keys.remove(key);
		keys.add(index, key);
		map.put(key, value);
	}

	public void putAll(IndexHashMap<V> other) {
		for (String key : other.keys) {
			put(key, other.map.get(key));
		}
	}

	public V get(int index) {
		return map.get(keys.get(index));
	}

	public V get(String key) {
		return map.get(key);
	}

	public V remove(String key) {
		keys.remove(key);
		return map.remove(key);
	}

	public V remove(int index) {
		// The key is taken out of the list at index, and that same key then removes the value from
		// the map.
		return map.remove(keys.remove(index));
	}

	public boolean containsKey(String key) {
		return map.containsKey(key);
	}

	public int size() {
		return keys.size();
	}

	public void clear() {
		keys.clear();
		map.clear();
	}
}
