/*
 * Handles the HTTP reply for one page of comment replies on the CommentReplyPanel it was built
 * for. The body is parsed as JSON. A "code" other than 200, a parse failure or a network failure
 * each restore skip to lastSkip, clear loadingMore and remove the loading row, so the same offset
 * can be requested again. On success the "data" array is stored in replies and rendered, but never
 * sooner than 250 ms after the navigator's last page animation started.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class DataResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final CommentReplyPanel page;

    DataResponseHandler(CommentReplyPanel page) {
        this.page = page;
    }

    @Override
    public void onSuccess(int responseCode, Header[] response, byte[] bytes) {
        try {
            page.responseJson = new JSONObject(new String(bytes));
            // This checks the server's own status field inside the JSON, separate from the HTTP
            // status that routed the call here.
            if (page.responseJson.getInt("code") != 200) {
                Toast.makeText(page.host.activity, "\u670d\u52a1\u5668\u9519\u8bef\nError: " + page.responseJson.getString("code"), Toast.LENGTH_SHORT).show();
                // Rolling skip back to lastSkip makes the next load request the same offset
                // instead of skipping a page that never arrived.
                page.skip =page. lastSkip;
                page.loadingMore = false;
                page.replyList.removeView(page.loadingView);
                return;
            }
            page.loadingMore = false;
            page.replyList.removeView(page.loadingView);
            page.replies = page.responseJson.getJSONArray("data");
            // For example, if the page slide-in started 100 ms ago, l is 100 and showReplies is
            // posted with a 150 ms delay, so rendering starts after the slide-in has had its 250
            // ms.
            long l = System.currentTimeMillis() - page.host.lastAnimStart;
            if (l >= 250L) {
                page.showReplies();
            } else {
                page.refreshLayout.postDelayed(new DelayedLoadRunnable(DataResponseHandler.this), 250L - l);
            }
            // Only this path clears loading and stops the refresh spinner; the error paths leave
            // both as they were.
            page.loading = false;
            page.refreshLayout.setRefreshing(false);
        } catch (JSONException e) {
            Toast.makeText(page.host.activity, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\nError: -2", Toast.LENGTH_SHORT).show();
            page.skip =page. lastSkip;
            page.loadingMore = false;
            page.replyList.removeView(page.loadingView);
        }
    }

    @Override
    public void onFailure(int responseCode, Header[] response, byte[] bytes, Throwable throwable) {
        Toast.makeText(page.host.activity, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", Toast.LENGTH_SHORT).show();
        page.skip =page. lastSkip;
        page.loadingMore = false;
        page.replyList.removeView(page.loadingView);
    }
}
