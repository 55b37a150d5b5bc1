/*
 * Starts a keyword search using the artist text shown on the detail page, setting the keyword
 * before opening the list.
 */
package com.elridex.lkbunko;

import android.view.View;

class MiddleSearchClickListener implements View.OnClickListener {

	final BookDetailPage page;

	MiddleSearchClickListener(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void onClick(View v) {
        page.listPage.keyword = page.artistView.getText().toString();
        page.listPage.openList("search", 0);
    }
}
