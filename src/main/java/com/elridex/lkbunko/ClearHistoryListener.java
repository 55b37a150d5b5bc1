/*
 * Opens the navigator's notice page, then hides the book detail page's menu group and its cover
 * overlay.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class ClearHistoryListener implements OnClickListener {
	final BookDetailPage owner;

	ClearHistoryListener(BookDetailPage parent) {
		this.owner = parent;
	}

	@Override
	public void onClick(View v) {
		owner.navigator.noticePage.show();
		owner.menuGroup.setVisibility(View.GONE);
		owner.menuCover.setVisibility(View.GONE);
	}
}
