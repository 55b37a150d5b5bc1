package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class HidePopupListener implements OnClickListener {
	final BookPage owner;

	HidePopupListener(BookPage parent) {
		this.owner = parent;
	}

	@Override
	public void onClick(View v) {
		// Hides the menu and its cover overlay, then clears dataHelper.
		owner.menuGroup.setVisibility(View.GONE);
		owner.menuCover.setVisibility(View.GONE);

		owner.dataHelper.clear();
	}
}
