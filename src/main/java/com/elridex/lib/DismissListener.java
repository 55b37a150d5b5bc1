/*
 * Runs when the popup closes: clears the showing flag, cancels any in-flight comment request and
 * resets the avatar to the not-logged-in image.
 */
package com.elridex.lib;

import android.widget.PopupWindow;

import com.elridex.lkbunko.R;

class DismissListener implements PopupWindow.OnDismissListener {
	final CommentPopup owner;

	DismissListener(CommentPopup commentPopup) {
		super();
		owner = commentPopup;
	}

	@Override
	public void onDismiss() {
		owner.showing = false;
		try {
			// requestHandle stays null until loadComment first runs; the empty catch lets
			// dismissal finish then.
			owner.requestHandle.cancel(true);
		} catch (Exception e) {
		}
		owner.avatarView.setImageResource(R.drawable.avatar_notlogin);
	}
}
