/*
 * Long press that opens listPopup. It records the book id, sizes the top panel to 220 dp, and
 * shows the center panel while hiding the status and retry views.
 */
package com.elridex.lkbunko;

import android.view.Gravity;
import android.view.View;

class ItemMenuLongClickListener implements View.OnLongClickListener {

	final BookListPage owner;

	ItemMenuLongClickListener(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public boolean onLongClick(View v) {
		owner.dirty = true;
		owner.visible = true;
		owner.selectedBookId = v.getId();
		if (owner.appConfig.globalNight) {
			owner.nightOverlay.setVisibility(View.VISIBLE);
		} else {
			owner.nightOverlay.setVisibility(View.GONE);
		}
		// 220 dp is converted through density, e.g. 660 px at density 3.
		owner.topPanel.getLayoutParams().height = (int) (220 * owner.metrics.density);
		owner.centerPanel.setVisibility(View.VISIBLE);
		owner.bottomStatus.setVisibility(View.GONE);
		owner.retryView.setVisibility(View.GONE);

		owner.listPopup.showAtLocation(v, Gravity.BOTTOM, 10, 10);
		owner.listPopup.update(0, 0, -1, -1);
		owner.listPopup.setFocusable(true);
		return false;
	}
}
