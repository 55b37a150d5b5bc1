/*
 * Long press on a list item: marks the page dirty and visible, records the book id and shows
 * longPressPopup at the bottom, with the night cover matching appConfig.globalNight.
 */
package com.elridex.lkbunko;

import android.view.Gravity;
import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {

	final BookListPage owner;

	ItemLongClickListener(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public boolean onLongClick(View v) {
		// While dirty is true, a touch release does not also open the book; a popup dismiss
		// listener clears it.
		owner.dirty = true;
		owner.visible = true;
		// The view id is the book id; popup actions read it back from selectedBookId.
		owner.selectedBookId = v.getId();
		if (owner.appConfig.globalNight) {
			owner.nightCover.setVisibility(View.VISIBLE);
		} else {
			owner.nightCover.setVisibility(View.GONE);
		}
		owner.longPressPopup.showAtLocation(v, Gravity.BOTTOM, 10, 10);
		owner.longPressPopup.update(0, 0, -1, -1);
		owner.longPressPopup.setFocusable(true);
		return false;
	}
}
