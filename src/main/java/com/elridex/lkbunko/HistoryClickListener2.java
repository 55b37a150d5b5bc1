package com.elridex.lkbunko;

import android.view.View;

/**
 * Clears pageStack.historyStore, resets list state and reopens the "history" list at offset 0.
 */
class HistoryClickListener2 implements View.OnClickListener {

	final BookListPage owner;

	HistoryClickListener2(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.pageStack.historyStore.clearPageHistory();
		owner.resetState();
		owner.openList("history", 0, true);
	}
}
