package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class DismissPopupListener implements OnClickListener {
	final BookDetailPage owner;

	DismissPopupListener(BookDetailPage parent) {
		this.owner = parent;
	}

	@Override
	public void onClick(View v) {
		// Closes both popups, resets the share popup and clears the flag set by ShowImageListener.
		owner.cacheDownPopup.dismiss();
		owner.removeFavPopup.dismiss();

		owner.sharePopup.reset();
		owner.active = false;
	}
}
