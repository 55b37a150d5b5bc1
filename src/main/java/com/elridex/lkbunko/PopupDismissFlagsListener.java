/*
 * When a popup closes, clears dirty and visible so that item taps open books again.
 */
package com.elridex.lkbunko;

import android.widget.PopupWindow;

class PopupDismissFlagsListener implements PopupWindow.OnDismissListener {

	final BookListPage owner;

	PopupDismissFlagsListener(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss() {
		owner.dirty = false;
		owner.visible = false;
	}
}
