/*
 * Closes the menu, resets the list state, sets the label and sortOrder 1, then reopens the current
 * list type and category.
 */
package com.elridex.lkbunko;

import android.view.View;

class SortLatestListener implements View.OnClickListener {

	final BookListPage owner;

	SortLatestListener(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.menuGroup.setVisibility(View.GONE);
		owner.menuCover.setVisibility(View.GONE);
		owner.resetState();
		owner.menuTitle.setText("最新");
		owner.sortOrder = 1;
		owner.openList(owner.listType, owner.categoryId, true);
	}
}
