package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class ResetListener implements OnClickListener {
	final BookPage owner;

	ResetListener(BookPage parent) {
		this.owner = parent;
	}

	@Override
	public void onClick(View v) {
		// Resets the report page, then hides the menu and its cover.
		owner.navigator.reportPage.reset();
		owner.menuGroup.setVisibility(View.GONE);
		owner.menuCover.setVisibility(View.GONE);
	}
}
