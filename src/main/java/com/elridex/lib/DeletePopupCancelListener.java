/*
 * Click listener that hides the delete popup without deleting anything.
 */
package com.elridex.lib;

import android.view.View;

class DeletePopupCancelListener implements View.OnClickListener {
	final DeletePopup popup;
	
	DeletePopupCancelListener(DeletePopup p) {
		this.popup = p;
	}

	@Override
	public void onClick(View v) {
		popup.hide();
	}
}
