package com.elridex.lkbunko;

import android.view.View;

class FavoriteDismissListener implements View.OnClickListener {

	final BookListPage owner;

	FavoriteDismissListener(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Opens the book stored in selectedBookId, then closes the list popup.
		owner.bookPage.openBook(owner.selectedBookId, true);
		owner.listPopup.dismiss();
	}
}
