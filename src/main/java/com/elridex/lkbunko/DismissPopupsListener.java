/*
 * Closes both popups on click unless a book request is still loading; CancelClickListener is the
 * path that stops one.
 */
package com.elridex.lkbunko;

import android.view.View;

class DismissPopupsListener implements View.OnClickListener {

	final BookListPage owner;

	DismissPopupsListener(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (!owner.loading) {
			owner.longPressPopup.dismiss();
			owner.listPopup.dismiss();
		}
	}
}
