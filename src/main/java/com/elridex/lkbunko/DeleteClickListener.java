/*
 * Deletes the long-pressed book through the download manager, then clears and rebuilds the list
 * and closes the popup.
 */
package com.elridex.lkbunko;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
	final DownloadPage owner;

	DeleteClickListener(DownloadPage downloadPage) {
		this.owner = downloadPage;
	}
	@Override
	public void onClick(View v) {
		owner.downloadManager.removeBook(owner.pressedBookId);
		owner.clearAll();
		owner.buildList();
		owner.longPressPopup.dismiss();
	}
}
