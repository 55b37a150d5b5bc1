/*
 * Takes a follow-up message-list response for MyCommentPage. It stores the parsed body in
 * messageData and the data array in messageItems, then renders through renderMessages. Index 2 of
 * the page's skip, lastSkip, loading and pendingReset arrays is the state this handler reads and
 * writes.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads another page of messages. On any failure skip[2] is rolled back to lastSkip[2].
 * Every path clears loading[2] and removes the loading footer.
 */
class FooterLoadHandler extends com.loopj.android.http.AsyncHttpResponseHandler{
	
	final MyCommentPage fragment;
	
	FooterLoadHandler(MyCommentPage h){
		this.fragment = h;
	}
	
	@Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
		try {
			// A body that is not JSON, or that lacks code (or data when code is 200), throws
			// JSONException and goes to the rollback below.
			fragment.messageData = new JSONObject(new String(responseBody));
			// Any code other than 200 counts as failure: 401 shows a session-expired toast, and
			// every other code is shown in a server-error toast.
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
				
				fragment.skip[2] = fragment.lastSkip[2];
				fragment.loading[2] = false;
				fragment.messageList.removeView(fragment.loadingView);
			} else {
				fragment.loading[2] = false;
				fragment.messageList.removeView(fragment.loadingView);
				fragment.messageItems = fragment.messageData.getJSONArray("data");
				// If fewer than 250 ms have passed since host.lastAnimStart, rendering is posted
				// for the remaining time. For example, 90 ms elapsed posts it 160 ms later;
				// messageItems already holds the new data when the task runs.
				long elapsed = System.currentTimeMillis() - fragment.host.lastAnimStart;
				if (elapsed >= 250)
					fragment.renderMessages();
				else
					fragment.messageRefresh.postDelayed(
						new FooterRefreshTask(this), 250 - elapsed
					);
				// pendingReset[2] and the refresh spinner are reset only on this success path; the
				// error paths only roll back skip and clear loading.
				fragment.pendingReset[2] = false;
				fragment.messageRefresh.setRefreshing(false);
			}
		} catch (JSONException e) {
			Toast.makeText(fragment.host.activity, "网络请求失败，请检查网络连接\nError: -2",
					Toast.LENGTH_SHORT).show();
			fragment.skip[2] = fragment.lastSkip[2];
			fragment.loading[2] = false;
			fragment.messageList.removeView(fragment.loadingView);
		}
	}
	
	@Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error){
		Toast.makeText(fragment.host.activity, "网络请求失败，请检查网络连接", Toast.LENGTH_SHORT)
				.show();
		
		fragment.skip[2] = fragment.lastSkip[2];
		fragment.loading[2] = false;
		fragment.messageList.removeView(fragment.loadingView);
	}
	
}
