/*
 * Starts a keyword search using the author text shown on the detail page, then opens the search
 * list.
 */
package com.elridex.lkbunko;

import android.view.View;

class TopSearchClickListener implements View.OnClickListener {

	final BookDetailPage page;

	TopSearchClickListener(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void onClick(View v) {
        page.listPage.keyword = page.authorView.getText().toString();
        page.listPage.openList("search", 0);
    }
}
