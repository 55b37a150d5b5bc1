/*
 * Closes the owning popup on a click of the popup's outer container, where CommentPopup attaches
 * it.
 */
package com.elridex.lib;

import android.view.View;

class DismissClickListener2 implements View.OnClickListener {
	final CommentPopup owner;

	DismissClickListener2(CommentPopup commentPopup) {
		super();
		owner = commentPopup;
	}

	@Override
	public void onClick(View view) {
		owner.dismiss();
	}
}
