/*
 * Receives the reply to the index request, parses it into the owner's indexData, groupArray and
 * updateStamp, and calls renderPage, which redraws only when the update stamp changed. Both
 * success and failure end by stopping the refresh spinner, and errors show a toast.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import com.spreada.utils.chinese.ZHConverter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class IndexResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final IndexPageView owner;

	IndexResponseHandler(IndexPageView p_owner) {
		owner = p_owner;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			// With readTraditional set, the text is converted to traditional characters first; if
			// conversion or parsing fails, the raw text is parsed instead.
			if (owner.appConfig.readTraditional) {
				try {
					owner.indexData = new JSONObject(ZHConverter.convert(new String(responseBody), ZHConverter.TRADITIONAL));
				} catch (Exception e) {
					owner.indexData = new JSONObject(new String(responseBody));
				}
			} else {
				owner.indexData = new JSONObject(new String(responseBody));
			}
			// A reply with no code counts as success; only a code other than "200" is treated as a
			// server error.
			if (owner.indexData.has("code") && !owner.indexData.getString("code").equals("200")) {
				Toast.makeText(owner.activity, "服务器错误\nError: " + owner.indexData.getString("code"), Toast.LENGTH_LONG).show();
				owner.refreshLayout.setRefreshing(false);
			} else {
				owner.groupArray = owner.indexData.getJSONArray("group");
				owner.updateStamp = owner.indexData.getLong("update");
				// renderPage clears the page itself, and only when the stamp is new.
				owner.renderPage();
				owner.refreshLayout.setRefreshing(false);
			}
		} catch (JSONException e) {
			Toast.makeText(owner.activity, "网络请求失败，请检查网络连接\nError: " + (-2), Toast.LENGTH_LONG).show();
			owner.refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		Toast.makeText(owner.activity, "网络请求失败，请检查网络连接", Toast.LENGTH_LONG).show();
		owner.refreshLayout.setRefreshing(false);
	}
}
