/*
 * Shows the toolbar menu group and its cover, which makes the next cache click queue every volume.
 */
package com.elridex.lkbunko;

import android.view.View;

class ShowToolbarClickListener implements View.OnClickListener {

	final BookDetailPage page;

	ShowToolbarClickListener(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void onClick(View v) {
        page.menuGroup.setVisibility(View.VISIBLE);
        page.menuCover.setVisibility(View.VISIBLE);
    }
}
