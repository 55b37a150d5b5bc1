package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class RefreshListener4 implements OnClickListener {
	final BookPage owner;

	RefreshListener4(BookPage parent) {
		this.owner = parent;
	}

	@Override
	public void onClick(View v) {
		// Hides the menu before calling refresh.
		owner.menuGroup.setVisibility(View.GONE);
		owner.menuCover.setVisibility(View.GONE);
		owner.sessionHelper.refresh();
	}
}
