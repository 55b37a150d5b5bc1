/*
 * Builds a JSON comment request from the popup's fields and the shared app config, signs it and
 * posts it with the popup's client. The popup's sending flag and send button are locked before the
 * request is built. If building or sending throws, they are unlocked and a toast is shown. The
 * reply is handled by the popup's own response handler, not here.
 */
package com.elridex.lib;

import android.view.View;
import android.widget.Toast;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Posts the popup's text as a new comment (parent 0) or as a reply under comment parentId, answering
 * reply replyId (0 for the comment itself). PostResponseHandler reads the reply.
 */
class CommentSendListener implements View.OnClickListener {
	
	final PostPopup popup;
	
	CommentSendListener(PostPopup p) {
		this.popup = p;
	}

	@Override
	public void onClick(View v) {
		try {
			// Input and button stay locked until the response handler re-enables them.
			popup.sending = true;
			popup.setSendButtonState("发送中");
			// Credentials and build info come from the app config, so the server sees the same
			// identity as other requests.
			JSONObject json = new JSONObject();
			json.put("_ch", popup.pageNavigator.appConfig.channel);
			json.put("_build", popup.pageNavigator.appConfig.buildNumber);
			json.put("uid", popup.pageNavigator.appConfig.userId);
			json.put("token", popup.pageNavigator.appConfig.token);
			json.put("bookid", popup.bookId);
			json.put("parent", popup.parentId);
			json.put("reply", popup.replyId);
			json.put("comment", popup.commentInput.getText().toString());
			String jsonString = json.toString();
			// The request body is signed through the "_sfhash" header
			popup.client.addHeader("_sfhash", popup.pageNavigator.appConfig.sign(jsonString));
			// The body goes as UTF-8 text/plain, and the returned handle is stored on the popup.
			popup.postTask = popup.client.post(null, popup.pageNavigator.appConfig.apiBaseUrl + "comment_post",
					new StringEntity(jsonString, "utf-8"), "text/plain", popup.responseHandler);
		} catch (Exception e) {
			// Any exception before the post, such as a JSON or encoding error, undoes the lock set
			// above so the user can try again.
			popup.sending = false;
			popup.enableSendButton("发送");
			Toast.makeText(popup.pageNavigator.activity, "请求失败\nError: -1", Toast.LENGTH_SHORT).show();
		}
	}
	
}
