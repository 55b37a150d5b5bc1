/*
 * Handles a page of replies for the comment page's second tab, the index 1 slot in its shared
 * per-tab arrays. On code 200 it stores the data array, clears the loading flag and footer, and
 * renders after the animation delay; other codes, bad JSON or a network failure roll skip back to
 * lastSkip and clear the loading flag and footer.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class TabOneResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final MyCommentPage tabs;
    TabOneResponseHandler(MyCommentPage p_tabs) {
        tabs = p_tabs;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {
            tabs.replyData = new JSONObject(new String(response));
            if (tabs.replyData.getInt("code") != 200) {
                if (tabs.replyData.getInt("code") == 401) {
                    Toast.makeText(tabs.host.activity, "登录状态已过期，请重新登录", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(tabs.host.activity, "服务器错误\nError: " + tabs.replyData.getString("code"), Toast.LENGTH_SHORT).show();
                }
                // Rolling back the offset lets the next scroll request the same page again.
                tabs.skip[1] = tabs.lastSkip[1];
                tabs.loading[1] = false;
                tabs.replyList.removeView(tabs.loadingView);
            } else {
                tabs.loading[1] = false;
                tabs.replyList.removeView(tabs.loadingView);
                tabs.replyItems = tabs.replyData.getJSONArray("data");
                // Render no earlier than 250 ms after the page animation started
                long elapsed = System.currentTimeMillis() - tabs.host.lastAnimStart;
                // Rendering is held until 250 ms after the last page animation began; at 40 ms
                // elapsed the wait is 210 ms.
                if (elapsed >= 250) {
                    tabs.renderReplies();
                } else {
                    tabs.replyRefresh.postDelayed(new DelayedRefresh(this), 250 - elapsed);
                }
                // Clears the pending reset so a spinner task posted on tab selection no longer
                // turns the spinner on, then stops it.
                tabs.pendingReset[1] = false;
                tabs.replyRefresh.setRefreshing(false);
            }
        } catch (JSONException e) {
            Toast.makeText(tabs.host.activity, "网络请求失败，请检查网络连接\nError: -2", Toast.LENGTH_SHORT).show();
            tabs.skip[1] = tabs.lastSkip[1];
            tabs.loading[1] = false;
            tabs.replyList.removeView(tabs.loadingView);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        Toast.makeText(tabs.host.activity, "网络请求失败，请检查网络连接", Toast.LENGTH_SHORT).show();
        tabs.skip[1] = tabs.lastSkip[1];
        tabs.loading[1] = false;
        tabs.replyList.removeView(tabs.loadingView);
    }
}
