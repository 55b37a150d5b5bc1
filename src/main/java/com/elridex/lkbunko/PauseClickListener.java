/*
 * Toggles the download manager between paused and running, then sets the button label from the
 * paused flag as read after the call.
 */
package com.elridex.lkbunko;

import android.view.View;

class PauseClickListener implements View.OnClickListener {
	final DownloadPage owner;

	PauseClickListener(DownloadPage downloadPage) {
		this.owner = downloadPage;
	}
	@Override
	public void onClick(View v) {
		if(owner.downloadManager.paused)
		{
			owner.downloadManager.resumeDownload();
		}
		else
		{
			owner.downloadManager.pauseDownload();
		}
		if(owner.downloadManager.paused) owner.pauseButton.setText("开始"); else owner.pauseButton.setText("暂停");
	}
}
