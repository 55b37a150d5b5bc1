/*
 * Receives search suggestions for the search popup. The body becomes suggestResponse, converted to
 * traditional characters when the reader setting asks for it and the conversion succeeds. Its data
 * array becomes suggestions. An empty array hides the list, and a non-empty one is shown only if
 * the reply still fits the current query and page.
 */
package com.elridex.lkbunko;

import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.spreada.utils.chinese.ZHConverter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ListResponseHandler2 extends AsyncHttpResponseHandler {
	final SearchPopup outer;

	ListResponseHandler2(SearchPopup outer) {
		this.outer = outer;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			if(outer.config.readTraditional) {
				try {
					outer.suggestResponse = new JSONObject(ZHConverter.convert(new String(responseBody), ZHConverter.TRADITIONAL));
				} catch(Exception exception) {
					outer.suggestResponse = new JSONObject(new String(responseBody));
				}
			} else {
				outer.suggestResponse = new JSONObject(new String(responseBody));
			}
			if(outer.suggestResponse.has("code")) {
				// A reply without a code key is still processed; only a code that is present and
				// not 200 stops here.
				if(!outer.suggestResponse.getString("code").equals("200")) {
					return;
				}
			}
			outer.suggestions = outer.suggestResponse.getJSONArray("data");
			if(outer.suggestions.length() == 0) {
				outer.suggestionList.setVisibility(LinearLayout.GONE);
			} else {
				// ignore stale results for an outdated query or when the main page is no longer shown
				if(!(outer.suggestResponse.getString("w").equals(outer.searchBox.getText().toString()) && outer.host.currentPageName().equals("Pmain"))) {
					return;
				}
				outer.suggestionList.setVisibility(LinearLayout.VISIBLE);
				outer.showSuggestions();
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * On failure the suggestion list is left as it is.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	}
}
