/*
 * Closes the menu, resets the list state, sets the label and sortOrder 2, then reopens the current
 * list type and category.
 */
package com.elridex.lkbunko;

import android.view.View;

class SortHotListener implements View.OnClickListener {

	final BookListPage owner;

	SortHotListener(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.menuGroup.setVisibility(View.GONE);
		owner.menuCover.setVisibility(View.GONE);
		owner.resetState();
		owner.menuTitle.setText("最热");
		owner.sortOrder = 2;
		owner.openList(owner.listType, owner.categoryId, true);
	}
}
