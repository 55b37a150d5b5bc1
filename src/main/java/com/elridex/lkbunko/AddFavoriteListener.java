package com.elridex.lkbunko;

import android.view.View;

class AddFavoriteListener implements View.OnClickListener {

	final BookListPage owner;

	AddFavoriteListener(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Opens the long-pressed book, whose id the long-click listener stored in selectedBookId.
		owner.bookPage.openBook(owner.selectedBookId, true);
		owner.longPressPopup.dismiss();
	}
}
