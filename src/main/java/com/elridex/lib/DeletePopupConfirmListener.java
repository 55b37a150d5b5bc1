/*
 * Click listener that hides the delete popup, then deletes the comment at its stored position.
 */
package com.elridex.lib;

import android.view.View;

class DeletePopupConfirmListener implements View.OnClickListener {
	final DeletePopup popup;
	
	DeletePopupConfirmListener(DeletePopup p) {
		this.popup = p;
	}

	@Override
	public void onClick(View v) {
		popup.hide();
		//Do Delete
		popup.pageNavigator.myCommentPage.deleteComment(popup.position);
	}
}
