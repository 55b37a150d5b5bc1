/*
 * Sets downloadMode, which makes BookInfoHandler queue every volume of the book, then requests
 * selectedBookId.
 */
package com.elridex.lkbunko;

import android.view.View;

class DownloadToggleOnListener implements View.OnClickListener {

	final BookListPage owner;

	DownloadToggleOnListener(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.downloadMode = true;
		owner.requestBook(owner.selectedBookId);
	}
}
