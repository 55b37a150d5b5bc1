/*
 * Starts a keyword search using the publisher text shown on the detail page, setting the keyword
 * before opening the list.
 */
package com.elridex.lkbunko;

import android.view.View;

class BottomSearchClickListener implements View.OnClickListener {

	final BookDetailPage page;

	BottomSearchClickListener(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void onClick(View v) {
        page.listPage.keyword = page.publisherView.getText().toString();
        page.listPage.openList("search", 0);
    }
}
