/*
 * Text watcher for the comment box that cuts the text to 350 characters with a toast. It enables
 * the send button only once the text reaches 5 characters.
 */
package com.elridex.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class PostCommentWatcher implements TextWatcher {
	final PostPopup popup;
	
	PostCommentWatcher(PostPopup p) {
		this.popup = p;
	}

	@Override
	public void afterTextChanged(Editable c) {
		if (popup.commentInput.getText().length() > 350) {
			// Setting the text re-enters afterTextChanged, where the length is now within the cap.
			popup.commentInput.setText(popup.commentInput.getText().subSequence(0, 350));
			Toast.makeText(popup.pageNavigator.activity, "评论长度请勿超过300字", Toast.LENGTH_LONG).show();
		}
		if (popup.commentInput.getText().length() < 5) {
			popup.setSendButtonState("发送");
		} else {
			popup.enableSendButton("发送");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
