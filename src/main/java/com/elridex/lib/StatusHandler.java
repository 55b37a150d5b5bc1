package com.elridex.lib;

import android.os.Handler;
import android.os.Message;

/**
 * Sets a volume's status on the book page from the id in msg.obj: what 1 sets 2, what 2 sets 0. Parse
 * failures are ignored.
 */
class StatusHandler extends Handler {
	public void handleMessage(Message msg) {
		try
		{
			if(msg.what==1)
			{
				DownloadManager.bookPage.updateVolumeStatus(2, Long.valueOf(msg.obj+""));
			}
			else if(msg.what == 2)
			{
				DownloadManager.bookPage.updateVolumeStatus(0, Long.valueOf(msg.obj+""));
			}
		}
		catch(Exception e)
		{
		}
    }
};
