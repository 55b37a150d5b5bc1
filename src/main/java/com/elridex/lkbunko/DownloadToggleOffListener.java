/*
 * Clears downloadMode, which BookInfoHandler checks to skip queueing volume downloads, then
 * requests selectedBookId.
 */
package com.elridex.lkbunko;

import android.view.View;

class DownloadToggleOffListener implements View.OnClickListener {

	final BookListPage owner;

	DownloadToggleOffListener(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.downloadMode = false;
		owner.requestBook(owner.selectedBookId);
	}
}
