/*
 * Shows menuGroup with its menuCover overlay; HidePanelListener and the sort listeners hide the
 * pair.
 */
package com.elridex.lkbunko;

import android.view.View;

class ShowPanelListener implements View.OnClickListener {

	final BookListPage owner;

	ShowPanelListener(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.menuGroup.setVisibility(View.VISIBLE);
		owner.menuCover.setVisibility(View.VISIBLE);
	}
}
