/*
 * Hides the toolbar menu group and its cover; CacheMenuClickListener treats a visible menu group
 * as a cache-all request.
 */
package com.elridex.lkbunko;

import android.view.View;

class HideToolbarClickListener implements View.OnClickListener {

	final BookDetailPage page;

	HideToolbarClickListener(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void onClick(View v) {
        page.menuGroup.setVisibility(View.GONE);
        page.menuCover.setVisibility(View.GONE);
    }
}
