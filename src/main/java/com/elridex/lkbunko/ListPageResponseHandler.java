/*
 * Handles the response to a request for the next page of posts on the comment page's first tab,
 * the index 0 slot of its per-tab arrays. Success with code 200 stores the data array and renders
 * it; any other code, bad JSON or a network failure rolls skip back to lastSkip so the same page
 * can be requested again. Every path clears the loading flag and removes the loading footer view.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ListPageResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final MyCommentPage tabs;
    ListPageResponseHandler(MyCommentPage p_tabs) {
        tabs = p_tabs;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {
            tabs.postData = new JSONObject(new String(response));
            if (tabs.postData.getInt("code") != 200) {
                if (tabs.postData.getInt("code") == 401) {
                    Toast.makeText(tabs.host.activity, "登录状态已过期，请重新登录", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(tabs.host.activity, "服务器错误\nError: " + tabs.postData.getString("code"), Toast.LENGTH_SHORT).show();
                }
                // Restoring the previous offset keeps a failed page from being skipped on the next
                // scroll-triggered load.
                tabs.skip[0] = tabs.lastSkip[0];
                tabs.loading[0] = false;
                tabs.postList.removeView(tabs.loadingView);
            } else {
                tabs.loading[0] = false;
                tabs.postList.removeView(tabs.loadingView);
                tabs.postItems = tabs.postData.getJSONArray("data");
                // Render no earlier than 250 ms after the page animation started
                long elapsed = System.currentTimeMillis() - tabs.host.lastAnimStart;
                // Example: if the animation began 100 ms ago, rendering is posted to run after the
                // remaining 150 ms.
                if (elapsed >= 250) {
                    tabs.renderPosts();
                } else {
                    tabs.postRefresh.postDelayed(new DelayedLoadRunnable2(this), 250 - elapsed);
                }
                // Also ends any pull-to-refresh spinner started for this tab.
                tabs.pendingReset[0] = false;
                tabs.postRefresh.setRefreshing(false);
            }
        } catch (JSONException e) {
            Toast.makeText(tabs.host.activity, "网络请求失败，请检查网络连接\nError: -2", Toast.LENGTH_SHORT).show();
            tabs.skip[0] = tabs.lastSkip[0];
            tabs.loading[0] = false;
            tabs.postList.removeView(tabs.loadingView);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        Toast.makeText(tabs.host.activity, "网络请求失败，请检查网络连接", Toast.LENGTH_SHORT).show();
        tabs.skip[0] = tabs.lastSkip[0];
        tabs.loading[0] = false;
        tabs.postList.removeView(tabs.loadingView);
    }
}
