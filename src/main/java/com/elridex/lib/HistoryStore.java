/*
 * Keeps the visited-page history and the search history as JSON arrays in memory, and writes each
 * change to SharedPreferences under that list's key. Adding an entry overwrites any entry with the
 * same id or term and stamps it with the current time. The list is then sorted with
 * JsonKeyComparator on that stamp and trimmed to 100 pages or 5 searches. The app field must be
 * set before addPage or addSearch, which record nothing while privacyHistory is on. JSON errors
 * are swallowed silently.
 */
package com.elridex.lib;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryStore {
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private JSONArray pageHistory;
	public Settings2 app;
	private JSONArray searchHistory;
	public HistoryStore(SharedPreferences prefs, SharedPreferences.Editor prefsEditor) {
		this.prefs = prefs;
		this.prefsEditor = prefsEditor;
		//Load Page History
		pageHistory = new JSONArray();
		// If the stored string is not a valid JSON array, the empty array created above stays in
		// place.
		try {
			pageHistory = new JSONArray(prefs.getString("pageListStringHistory", "[]"));
		} catch (Exception e) {
		}
		//Load search History
		searchHistory = new JSONArray();
		try {
			searchHistory = new JSONArray(prefs.getString("searchHistory", "[]"));
		} catch (Exception e) {
		}
	}
	private int indexOfPage(long id) {
		int size = pageHistory.length();
		for (int i = 0; i < size; ++i) {
			try {
				// Entries that are not objects or lack a numeric _id throw and are skipped. The
				// first match wins.
				if (pageHistory.getJSONObject(i).getLong("_id") == id) {
					return i;
				}
			} catch (Exception e) {}
		}
		return -1;
	}
	private int indexOfSearch(String s) {
		int size = searchHistory.length();
		for (int i = 0; i < size; ++i) {
			try {
				if (searchHistory.getJSONObject(i).getString("s").equals(s)) {
					return i;
				}
			} catch (Exception e) {}
		}
		return -1;
	}
	public void clearAll() {
		pageHistory = new JSONArray();
		searchHistory = new JSONArray();
		//Write to storage
		prefsEditor.putString("pageListStringHistory", "[]");
		prefsEditor.putString("searchHistory", "[]");
		prefsEditor.commit();
	}
	public void removePage(long _id) {
		try {
			int index = indexOfPage(_id);
			if (index != -1) {
				JSONArray newList = new JSONArray();
				// Copies every element except the matched one into a new array, so later entries
				// shift down by one.
				int len = pageHistory.length();
				for (int i = 0; i < len; ++i) {
					if (i != index) {
						newList.put(pageHistory.get(i));
					}
				}
				pageHistory = newList;
				//Write to storage
				prefsEditor.putString("pageListStringHistory", pageHistory.toString());
				prefsEditor.commit();
			}
		} catch (Exception e1) {}
	}
	public void addPage(long _id, String cover, String name, String nstv, String nstc) {
		if (app.privacyHistory) {
			return;
		}
		try {
			JSONObject p = new JSONObject();
			p.put("_id", _id);
			p.put("cover", cover);
			p.put("name", name);
			p.put("nstv", nstv);
			p.put("nstc", nstc);
			p.put("update", System.currentTimeMillis());
			//Find
			int index = indexOfPage(_id);
			// An existing entry is overwritten in place, so a page never appears twice. For
			// example, 100 entries plus a new id gives 101, and the trim below cuts the list back
			// to 100.
			if (index != -1) {
				pageHistory.put(index, p);
			} else {
				pageHistory.put(p);
			}
			//Sort
			ArrayList<JSONObject> temp = new ArrayList<JSONObject>();
			int len = pageHistory.length();
			for (int i = 0; i < len; ++i) {
				temp.add(pageHistory.getJSONObject(i));
			}
			Collections.sort(temp, new JsonKeyComparator("update"));
			//Rebuild, keeping at most 100 entries
			len = Math.min(temp.size(), 100);
			pageHistory = new JSONArray();
			for (int i = 0; i < len; ++i) {
				pageHistory.put(temp.get(i));
			}
			//Write to storage
			prefsEditor.putString("pageListStringHistory", pageHistory.toString());
			prefsEditor.commit();
			temp.clear();
		} catch (Exception e) {}
	}
	public void addSearch(String s) {
		if (app.privacyHistory) {
			return;
		}
		try {
			JSONObject p = new JSONObject();
			p.put("s", s);
			p.put("update", System.currentTimeMillis());
			//Find
			int index = indexOfSearch(s);
			// Terms match by exact string comparison. With 5 stored terms, a repeat keeps the
			// count at 5, while a new term makes 6, which is trimmed back to 5 below.
			if (index != -1) {
				searchHistory.put(index, p);
			} else {
				searchHistory.put(p);
			}
			//Sort
			ArrayList<JSONObject> temp = new ArrayList<JSONObject>();
			int len = searchHistory.length();
			for (int i = 0; i < len; ++i) {
				temp.add(searchHistory.getJSONObject(i));
			}
			Collections.sort(temp, new JsonKeyComparator("update"));
			//Rebuild, keeping at most 5 entries
			len = Math.min(temp.size(), 5);
			searchHistory = new JSONArray();
			for (int i = 0; i < len; ++i) {
				searchHistory.put(temp.get(i));
			}
			//Write to storage
			prefsEditor.putString("searchHistory", searchHistory.toString());
			prefsEditor.commit();
			temp.clear();
		} catch (Exception e) {}
	}
	public void clearPageHistory() {
		pageHistory = new JSONArray();
		prefsEditor.putString("pageListStringHistory", "[]");
		prefsEditor.commit();
	}
	public void updatePage(long _id, String name, String cover, String nstv, String nstc) {
		int index = indexOfPage(_id);
		if (index != -1) {
			try {
				// Edits the stored object in place without touching update, so the entry keeps its
				// place in the sorted order.
				pageHistory.getJSONObject(index).put("nstv", nstv);
				pageHistory.getJSONObject(index).put("nstc", nstc);
				pageHistory.getJSONObject(index).put("name", name);
				pageHistory.getJSONObject(index).put("cover", cover);
				prefsEditor.putString("pageListStringHistory", pageHistory.toString());
				prefsEditor.commit();
			} catch (Exception e) {}
		}
	}
	/**
	 * Returns the live array, not a copy. add, remove and clear assign a new array, so a reference
	 * held across those calls no longer matches what is stored.
	 */
	public JSONArray getPageHistory() {
		return pageHistory;
	}
	public void clearSearchHistory() {
		searchHistory = new JSONArray();
		prefsEditor.putString("searchHistory", "[]");
		prefsEditor.commit();
	}
	public JSONArray getSearchHistory() {
		return searchHistory;
	}
}
