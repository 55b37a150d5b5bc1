package com.elridex.lib;

import android.os.Handler;
import android.os.Message;

/**
 * On what 1, passes screenshotIndex to config.handleResult; other codes are ignored.
 */
class ResultHandler extends Handler {
	final DownloadManager owner;
	ResultHandler(DownloadManager owner)
	{
		this.owner = owner;
	}
	public void handleMessage(Message msg) {
		switch(msg.what)
		{
		case 1:
			owner.config.handleResult(owner.screenshotIndex);
			break;
		}
    }
};
