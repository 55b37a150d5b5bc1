/*
 * Opens the detail page for the long-pressed book recorded on the owner, then closes the popup.
 */
package com.elridex.lkbunko;

import android.view.View;

class DetailClickListener2 implements View.OnClickListener {
	final DownloadPage owner;

	DetailClickListener2(DownloadPage downloadPage) {
		this.owner = downloadPage;
	}
	@Override
	public void onClick(View v) {
		owner.detailPage.show((int)owner.pressedBookId,owner.pressedBookName);
		owner.longPressPopup.dismiss();
	}
}
