package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class ResetListener implements OnClickListener {
	final BookDetailPage owner;

	ResetListener(BookDetailPage parent) {
		this.owner = parent;
	}

	@Override
	public void onClick(View v) {
		// Opens the report page, then hides the menu and its cover.
		owner.navigator.reportPage.show();
		owner.menuGroup.setVisibility(View.GONE);
		owner.menuCover.setVisibility(View.GONE);
	}
}
