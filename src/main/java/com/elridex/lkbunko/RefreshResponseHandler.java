/*
 * Handles the response to a pull-to-refresh of the comment page's post list. Unlike the paging
 * handler it touches no skip or loading state: it only replaces postItems on code 200 and renders
 * them, and on every outcome clears pendingReset[0] and stops the refresh spinner so the gesture
 * can be repeated.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class RefreshResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final MyCommentPage tabs;
    RefreshResponseHandler(MyCommentPage p_tabs) {
        tabs = p_tabs;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {
            tabs.postData = new JSONObject(new String(response));
            if (tabs.postData.getInt("code") != 200) {
                // A 401 gets a long toast, any other non-200 code a short one showing the code;
                // postItems is left as it was.
                if (tabs.postData.getInt("code") == 401) {
                    Toast.makeText(tabs.host.activity, "登录状态已过期，请重新登录", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(tabs.host.activity, "服务器错误\nError: " + tabs.postData.getString("code"), Toast.LENGTH_SHORT).show();
                }
                tabs.pendingReset[0] = false;
                tabs.postRefresh.setRefreshing(false);
            } else {
                tabs.postItems = tabs.postData.getJSONArray("data");
                // Render no earlier than 250 ms after the page animation started
                long elapsed = System.currentTimeMillis() - tabs.host.lastAnimStart;
                // With the animation started 180 ms ago, rendering waits another 70 ms; at 250 ms
                // or more it runs at once.
                if (elapsed >= 250) {
                    tabs.renderPosts();
                } else {
                    tabs.postRefresh.postDelayed(new DelayedRefreshRunnable(this), 250 - elapsed);
                }
                tabs.pendingReset[0] = false;
                tabs.postRefresh.setRefreshing(false);
            }
        } catch (JSONException e) {
            Toast.makeText(tabs.host.activity, "网络请求失败，请检查网络连接\nError: -2", Toast.LENGTH_SHORT).show();
            tabs.pendingReset[0] = false;
            tabs.postRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        Toast.makeText(tabs.host.activity, "网络请求失败，请检查网络连接", Toast.LENGTH_SHORT).show();
        tabs.pendingReset[0] = false;
        tabs.postRefresh.setRefreshing(false);
    }
}
