/*
 * Dismiss listener that resets dirty and visible, letting taps reach openBook once the popup is
 * gone.
 */
package com.elridex.lkbunko;

import android.widget.PopupWindow;

class PopupDismissListener3 implements PopupWindow.OnDismissListener {

	final BookListPage owner;

	PopupDismissListener3(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss() {
		owner.dirty = false;
		owner.visible = false;
	}
}
