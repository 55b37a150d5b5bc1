/*
 * Shows the book's comment count on the second child of the comment button. Only a JSON body with
 * code 200 updates commentCount and the label, and a count of zero shows the bare label. Parse
 * errors and request failures leave both unchanged.
 */
package com.elridex.lkbunko;

import android.widget.TextView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class CommentCountResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	final BookDetailPage page;

	CommentCountResponseHandler(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            JSONObject response = new JSONObject(new String(responseBody));
            if (response.getInt("code") == 200) {
                page.commentCount = response.getInt("count");
                if (page.commentCount == 0) {
                    ((TextView) page.commentButton.getChildAt(1)).setText("评论");
                } else {
                    ((TextView) page.commentButton.getChildAt(1)).setText("评论 " + page.commentCount);
                }
            }
        } catch (JSONException ignored) {}
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}
}
