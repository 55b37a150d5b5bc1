/*
 * Takes the reply-list response for MyCommentPage. It stores the parsed body in replyData and its
 * data array in replyItems, then renders through renderReplies, with a delay if an animation
 * started less than 250 ms ago. Every path, including server errors, bad JSON and network failure,
 * clears pendingReset[1] and stops the replyRefresh spinner, and none changes paging state.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ListLoadHandler extends com.loopj.android.http.AsyncHttpResponseHandler{
	
	final MyCommentPage fragment;
	
	ListLoadHandler(MyCommentPage h){
		this.fragment = h;
	}
	
	@Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
		try {
			// A body that is not JSON, or that lacks code (or data when code is 200), throws
			// JSONException, which is handled below.
			fragment.replyData = new JSONObject(new String(responseBody));
			if (fragment.replyData.getInt("code") != 200) {
				if (fragment.replyData.getInt("code") == 401) {
					Toast.makeText(fragment.host.activity, "登录状态已过期，请重新登录",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							fragment.host.activity,
							"服务器错误\nError: " + fragment.replyData.getString("code"),
							Toast.LENGTH_SHORT).show();
				}
				fragment.pendingReset[1] = false;
				fragment.replyRefresh.setRefreshing(false);
			} else {
				fragment.replyItems = fragment.replyData.getJSONArray("data");
				long elapsed = System.currentTimeMillis()
						- fragment.host.lastAnimStart;
				// With 250 ms or more elapsed, the list renders at once; with 40 ms elapsed,
				// ListRefreshTask is posted to run 210 ms later.
				if (elapsed >= 250)
					fragment.renderReplies();
				else
					fragment.replyRefresh.postDelayed(
						new ListRefreshTask(this), 250 - elapsed
					);
				fragment.pendingReset[1] = false;
				fragment.replyRefresh.setRefreshing(false);
			}
		} catch (JSONException e) {
			Toast.makeText(fragment.host.activity,
					"网络请求失败，请检查网络连接\nError: -2",
					Toast.LENGTH_SHORT).show();
			fragment.pendingReset[1] = false;
			fragment.replyRefresh.setRefreshing(false);
		}
	}
	
	@Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error){
		Toast.makeText(
				fragment.host.activity,
				"网络请求失败，请检查网络连接",
				Toast.LENGTH_SHORT).show();
		fragment.pendingReset[1] = false;
		fragment.replyRefresh.setRefreshing(false);
	}
	
}
