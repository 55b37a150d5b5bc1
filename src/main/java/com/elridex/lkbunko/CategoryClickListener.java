/*
 * Opens the list page filtered by the book's first category, which the book-info loaders store in
 * page.category.
 */
package com.elridex.lkbunko;

import android.view.View;

class CategoryClickListener implements View.OnClickListener {

	final BookDetailPage page;

	CategoryClickListener(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void onClick(View v) {
        page.listPage.openList("cat", page.category);
    }
}
