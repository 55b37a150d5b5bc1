/*
 * Handles the comment_read reply that CommentReplyPanel.open sends when it has no book id. A
 * code-200 body is turned into a second open call carrying the book id, the comment id, the
 * decoded text fields and the verified flag. The text fields are book name, nick and comment, with
 * four HTML entities turned back into characters. A network failure, a non-200 code or a JSON
 * error shows a toast, clears loading, stops the spinner and calls host.back(true), so the page
 * does not stay open empty.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class CommentReadHandler extends com.loopj.android.http.AsyncHttpResponseHandler
{
	final CommentReplyPanel owner;

	CommentReadHandler(CommentReplyPanel commentreplypanel)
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
		owner.host.back(true);
	}

	@Override
	public void onSuccess(int statusCode, Header headers[], byte responseBody[])
	{
		try
		{
			JSONObject jsonobject = new JSONObject(new String(responseBody));
			if (jsonobject.getInt("code") != 200)
			{
				Toast.makeText(owner.host.activity, "\u670D\u52A1\u5668\u9519\u8BEF\nError: " + jsonobject.getString("code"), Toast.LENGTH_SHORT).show();
				owner.loading = false;
				owner.refreshLayout.setRefreshing(false);
				owner.host.back(true);
				return;
			}
			// open does nothing while host.isAnimating() is true, so the animation state is reset
			// just before calling it.
			owner.host.resetAnimating();
			// The second open receives the bookid from this body, so it takes the comment_list
			// path unless that id is 0. pinned is always passed as false here, and "count" and
			// "date" are passed as strings without decoding.
			owner.host.commentReplyPage.open(jsonobject.getLong("bookid"), jsonobject.getInt("_id"), 
				jsonobject.getString("bookname").replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">"),
				jsonobject.getString("usernick").replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">"), jsonobject.getString("date"),
				jsonobject.getString("comment").replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">"),
				jsonobject.getString("count"), jsonobject.getString("useravatar"), false, jsonobject.getBoolean("v"));
		}
		catch (JSONException jsonexception)
		{
			Toast.makeText(owner.host.activity, "\u7F51\u7EDC\u8BF7\u6C42\u5931\u8D25\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC\u8FDE\u63A5\nError: -2", Toast.LENGTH_SHORT).show();
			owner.loading = false;
			owner.refreshLayout.setRefreshing(false);
			owner.host.back(true);
		}
	}
}
