/*
 * Click handler bound to a BookDetailPage, whose menu, menu cover and settings panel it drives.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class RefreshListener4 implements OnClickListener {
	final BookDetailPage owner;

	RefreshListener4(BookDetailPage parent) {
		this.owner = parent;
	}

	@Override
	public void onClick(View v) {
		// Hides the menu before opening the settings page.
		owner.menuGroup.setVisibility(View.GONE);
		owner.menuCover.setVisibility(View.GONE);
		owner.settingsPanel.show();
	}
}
