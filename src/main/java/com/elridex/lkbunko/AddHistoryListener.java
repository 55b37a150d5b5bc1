package com.elridex.lkbunko;

import android.view.View;

class AddHistoryListener implements View.OnClickListener {

	final BookListPage owner;

	AddHistoryListener(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Removes the long-pressed item, held in selectedBookId, from pageStack.historyStore, then
		// reloads the history list.
		owner.pageStack.historyStore.removePage(owner.selectedBookId);
		owner.resetState();
		owner.openList("history", 0, true);
		owner.longPressPopup.dismiss();
	}
}
