/*
 * Sorts JSONObject items in descending string order of one field, read with optString so a missing
 * key still compares without throwing.
 */
package com.elridex.lib;

import java.util.Comparator;

import org.json.JSONObject;

// Orders JSON objects by the string value of the key, largest first.
public class JsonKeyComparator implements Comparator {
	String key;

	public JsonKeyComparator(String key) {
		this.key = key;
	}

	public int compareJson(JSONObject first,JSONObject second) {
		String firstValue = first.optString(this.key);
		String secondValue = second.optString(this.key);
		int result;
		// The sign is reversed: when first is "a" and second is "b", the result is 1, so "b" sorts
		// ahead.
		if (firstValue.compareTo(secondValue) < 0)
			result = 1;
		else  {
			int comparison = firstValue.compareTo(secondValue);
			result = 0;
			if (comparison > 0)
				result = -1;
		}
		return result;
	}

	/**
	 * Raw Comparator: any element that is not a JSONObject throws ClassCastException.
	 */
	public int compare(Object first, Object second) {
		return compareJson((JSONObject) first, (JSONObject) second);
	}
}
