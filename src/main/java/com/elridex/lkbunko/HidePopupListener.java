package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class HidePopupListener implements OnClickListener {
	final BookDetailPage owner;

	HidePopupListener(BookDetailPage parent) {
		this.owner = parent;
	}

	@Override
	public void onClick(View v) {
		// Hides the menu and its cover overlay, then opens the download page.
		owner.menuGroup.setVisibility(View.GONE);
		owner.menuCover.setVisibility(View.GONE);

		owner.downloadPage.show();
	}
}
