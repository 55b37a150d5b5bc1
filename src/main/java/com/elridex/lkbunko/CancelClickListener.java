/*
 * Cancel button: stops any in-flight request through pendingRequest, clears loading and closes
 * both popups.
 */
package com.elridex.lkbunko;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

	final BookListPage owner;

	CancelClickListener(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.loading) {
			try {
				// Cancel errors are swallowed so the popups still close.
				owner.pendingRequest.cancel(true);
			} catch (Exception e) { }
			owner.loading = false;
		}
		owner.longPressPopup.dismiss();
		owner.listPopup.dismiss();
	}
}
