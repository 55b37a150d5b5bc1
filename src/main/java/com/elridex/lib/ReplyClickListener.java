/*
 * Loads the comment that a reply answers into the same popup, using the id stored as the clicked
 * view's tag.
 */
package com.elridex.lib;

import android.view.View;

class ReplyClickListener implements View.OnClickListener {
	final CommentPopup owner;

	ReplyClickListener(CommentPopup commentPopup) {
		super();
		owner = commentPopup;
	}

	@Override
	public void onClick(View view) {
		owner.loadComment(((Integer) view.getTag()).intValue());
	}
}
