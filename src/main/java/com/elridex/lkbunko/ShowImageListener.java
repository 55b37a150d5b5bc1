package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class ShowImageListener implements OnClickListener {
	final BookDetailPage owner;

	ShowImageListener(BookDetailPage parent) {
		this.owner = parent;
	}

	@Override
	public void onClick(View v) {
		// Shows the share popup and marks the page active; DismissPopupListener clears the flag.
		owner.sharePopup.show(v);
		owner.active = true;
	}
}
