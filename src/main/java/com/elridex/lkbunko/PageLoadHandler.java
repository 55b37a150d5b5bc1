/*
 * Takes a fresh message-list response for MyCommentPage. It stores the parsed body in messageData
 * and its data array in messageItems, then renders through renderMessages. Unlike
 * FooterLoadHandler, it leaves skip, lastSkip, loading and the loading footer unchanged. Every
 * path clears pendingReset[2] and stops the messageRefresh spinner.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class PageLoadHandler extends com.loopj.android.http.AsyncHttpResponseHandler{
	
	final MyCommentPage fragment;
	
	PageLoadHandler(MyCommentPage h){
		this.fragment = h;
	}
	
	@Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
		try {
			// A body that is not JSON, or that lacks code (or data when code is 200), throws
			// JSONException, which is handled below.
			fragment.messageData = new JSONObject(new String(responseBody));
			if (fragment.messageData.getInt("code") != 200) {
				if (fragment.messageData.getInt("code") == 401) {
					Toast.makeText(fragment.host.activity, "登录状态已过期，请重新登录",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							fragment.host.activity,
							"服务器错误\nError: " + fragment.messageData.getString("code"),
							Toast.LENGTH_SHORT).show();
				}
				fragment.pendingReset[2] = false;
				fragment.messageRefresh.setRefreshing(false);
			} else {
				fragment.messageItems = fragment.messageData.getJSONArray("data");
				long elapsed = System.currentTimeMillis() - fragment.host.lastAnimStart;
				// With 250 ms or more since host.lastAnimStart, the messages render at once; with
				// 100 ms elapsed, PageRefreshTask is posted to run 150 ms later.
				if (elapsed >= 250)
					fragment.renderMessages();
				else
					fragment.messageRefresh.postDelayed(
						new PageRefreshTask(this), 250 - elapsed
					);
				fragment.pendingReset[2] = false;
				fragment.messageRefresh.setRefreshing(false);
			}
		} catch (JSONException e) {
			Toast.makeText(fragment.host.activity, "网络请求失败，请检查网络连接\nError: -2",
					Toast.LENGTH_SHORT).show();
			fragment.pendingReset[2] = false;
			fragment.messageRefresh.setRefreshing(false);
		}
	}
	
	@Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error){
		Toast.makeText(fragment.host.activity, "网络请求失败，请检查网络连接", Toast.LENGTH_SHORT)
				.show();
		fragment.pendingReset[2] = false;
		fragment.messageRefresh.setRefreshing(false);
	}
	
}
