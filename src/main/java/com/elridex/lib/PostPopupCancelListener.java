/*
 * Click listener that closes the post popup by calling its hide method.
 */
package com.elridex.lib;

import android.view.View;

class PostPopupCancelListener implements View.OnClickListener {
	
	final PostPopup popup;
	
	PostPopupCancelListener(PostPopup p) {
		this.popup = p;
	}

	@Override
	public void onClick(View v) {
		popup.hide();
	}
	
}
