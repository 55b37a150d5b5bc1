package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class DismissPopupListener implements OnClickListener {
	final BookPage owner;

	DismissPopupListener(BookPage parent) {
		this.owner = parent;
	}

	@Override
	public void onClick(View v) {
		// Closes both popups, resets the loader and clears the flag set by ShowImageListener.
		owner.cacheDownPopup.dismiss();
		owner.removeFavPopup.dismiss();

		owner.loader.reset();
		owner.active = false;
	}
}
