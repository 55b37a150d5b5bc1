/*
 * Handles the response to the first-page comment_list request for CommentReplyPanel. On a code of
 * 200 it stores the parsed body and its data array on the panel. It then calls showReplies, either
 * at once or through CommentListRetryRunnable once 250 ms have passed since host.lastAnimStart.
 * Every exit path clears the panel's loading flag and stops the refresh spinner: network failure,
 * a non-200 code, a JSON error and success.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class CommentListHandler extends com.loopj.android.http.AsyncHttpResponseHandler
{
	final CommentReplyPanel owner;

	CommentListHandler(CommentReplyPanel commentreplypanel)
	{
		super();
		owner = commentreplypanel;
	}

	@Override
	public void onFailure(int statusCode, Header headers[], byte responseBody[], Throwable throwable)
	{
		Toast.makeText(owner.host.activity, "\u7F51\u7EDC\u8BF7\u6C42\u5931\u8D25\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC\u8FDE\u63A5", Toast.LENGTH_SHORT).show();
		owner.loading = false;
		owner.refreshLayout.setRefreshing(false);
	}

	@Override
	public void onSuccess(int statusCode, Header headers[], byte responseBody[])
	{
		try
		{
			owner.responseJson = new JSONObject(new String(responseBody));
			// The body must hold an integer "code"; a missing or non-numeric code raises
			// JSONException and lands in the catch below.
			if (owner.responseJson.getInt("code") != 200)
			{
				Toast.makeText(owner.host.activity, "\u670D\u52A1\u5668\u9519\u8BEF\nError: " + owner.responseJson.getString("code"), Toast.LENGTH_SHORT).show();
				owner.loading = false;
				owner.refreshLayout.setRefreshing(false);
				return;
			}
			owner.replies = owner.responseJson.getJSONArray("data");
			// Example: if the page animation started 100 ms ago, l is 100, so showReplies is
			// posted to run 150 ms later on the refresh layout's handler.
			long l = System.currentTimeMillis() - owner.host.lastAnimStart;
			if (l >= 250L)
			{
				owner.showReplies();
			} else {
				owner.refreshLayout.postDelayed(new CommentListRetryRunnable(this), 250L - l);
			}
			// This runs before any delayed showReplies, so loading is already false while the rows
			// are still pending.
			owner.loading = false;
			owner.refreshLayout.setRefreshing(false);
		}
		catch (JSONException jsonexception)
		{
			Toast.makeText(owner.host.activity, "\u7F51\u7EDC\u8BF7\u6C42\u5931\u8D25\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC\u8FDE\u63A5\nError: -2", Toast.LENGTH_SHORT).show();
			owner.loading = false;
			owner.refreshLayout.setRefreshing(false);
		}
	}
}
