/*
 * Wraps a parsed JSON reply and reads its fields without throwing: getInt gives 0 for a missing or
 * non-numeric value, and getString gives null for a missing key.
 */
package com.bralaza.transferframwork.net.base;

import org.json.JSONObject;

/**
 * 一个JSON对象形式的返回结果
 */
public class ResultItem {

	private final JSONObject json;

	public ResultItem(JSONObject json) {
		this.json = json;
	}

	public int getInt(String key) {
		return json.optInt(key);
	}

	public String getString(String key) {
		return json.optString(key, null);
	}
}
