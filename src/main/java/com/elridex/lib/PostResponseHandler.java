/*
 * Handles the server reply to a comment post. It clears sending, parses the body as JSON and
 * branches on its code field. Code 200 refreshes the pages for the popup's mode, bumps the
 * counters, hides the popup and shows a toast. Any other code, an unparsable body or a network
 * failure re-enables the send button and shows a toast.
 */
package com.elridex.lib;

import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class PostResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	final PostPopup popup;
	
	PostResponseHandler(PostPopup p) {
		this.popup = p;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			popup.sending = false;
			JSONObject res=new JSONObject(new String(responseBody));
			switch(res.getInt("code")) {

				case 200:
					if (popup.mode == 1) {
						popup.pageNavigator.commentListPage.refresh();
						// Each counter update has its own try, so a failure skips only that
						// update, and the hide and toast still run.
						try {
							popup.pageNavigator.bookPage.incrementCommentCount();
						} catch (Exception e) {}
					} else if (popup.mode == 2) {
						popup.pageNavigator.commentReplyPage.refresh();
						try {
							popup.pageNavigator.bookPage.incrementCommentCount();
						} catch (Exception e) {
						}
						try {
							popup.pageNavigator.commentListPage.incrementReplyCount(popup.parentId);
						} catch (Exception e) {
						}
						try {
							popup.pageNavigator.commentReplyPage.incrementCount();
						} catch (Exception e) {
						}
					}
					popup.hide();
					Toast.makeText(popup.pageNavigator.activity, "发送成功", Toast.LENGTH_SHORT).show();
					break;

				case 420:
					popup.enableSendButton("发送");
					Toast.makeText(popup.pageNavigator.activity, "评论发表的太快啦~ 休息一下吧~", Toast.LENGTH_LONG).show();
					break;

				case 2:
					popup.enableSendButton("发送");
					Toast.makeText(popup.pageNavigator.activity, "评论长度请勿超过300字", Toast.LENGTH_LONG).show();
					break;

				case 401:
					popup.enableSendButton("发送");
					Toast.makeText(popup.pageNavigator.activity, "登录状态已过期，请重新登录", Toast.LENGTH_LONG).show();
					break;
					
				case 404:
					popup.enableSendButton("发送");
					Toast.makeText(popup.pageNavigator.activity, "书籍/原帖已被删除", Toast.LENGTH_LONG).show();
					break;

				default:
					popup.enableSendButton("发送");
					// The default case puts the code in the toast, so unknown server codes stay
					// visible.
					Toast.makeText(popup.pageNavigator.activity, "服务器错误\nError: " + res.getString("code"), Toast.LENGTH_SHORT).show();
					break;

			}
		} catch (JSONException e) {
			// Reached when the body is not valid JSON or has no integer code field.
			Toast.makeText(popup.pageNavigator.activity, "网络请求失败，请检查网络连接\nError: -2", Toast.LENGTH_SHORT).show();
			popup.sending = false;
			popup.enableSendButton("发送");
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// Called for transport errors and HTTP error statuses. The send button is left enabled for
		// another attempt.
		Toast.makeText(popup.pageNavigator.activity, "网络请求失败，请检查网络连接", Toast.LENGTH_SHORT).show();
		popup.enableSendButton("发送");
		popup.sending = false;
	}
	
}
