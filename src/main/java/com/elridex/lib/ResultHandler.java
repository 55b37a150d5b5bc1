package com.elridex.lib;

import android.os.Handler;
import android.os.Message;

/**
 * On what 1, passes splashVersion to config.saveSplashVersion; other codes are ignored.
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
			owner.config.saveSplashVersion(owner.splashVersion);
			break;
		}
    }
};
