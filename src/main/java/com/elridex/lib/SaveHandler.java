/*
 * On what 0, writes the whole downloadData JSON to preferences under downData and commits; other
 * codes and exceptions are ignored.
 */
package com.elridex.lib;

import android.os.Handler;
import android.os.Message;

class SaveHandler extends Handler {
	final DownloadManager owner;
	SaveHandler(DownloadManager owner)
	{
		this.owner = owner;
	}
	public void handleMessage(Message msg) {
		try
		{
			if(msg.what == 0)
			{
				owner.prefsEditor.putString("downData", owner.downloadData.toString());
				owner.prefsEditor.commit();
			}
		}
		catch(Exception e)
		{
		}
    }
};
