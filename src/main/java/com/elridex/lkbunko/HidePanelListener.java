/*
 * Hides menuGroup and menuCover together; ShowPanelListener shows the same pair and the sort
 * listeners hide it again.
 */
package com.elridex.lkbunko;

import android.view.View;

class HidePanelListener implements View.OnClickListener {

	final BookListPage owner;

	HidePanelListener(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.menuGroup.setVisibility(View.GONE);
		owner.menuCover.setVisibility(View.GONE);
	}
}
