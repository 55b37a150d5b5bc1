/*
 * Advances the cover download queue on result codes matching DownloadThread's states: what 1
 * (done) and what 2 (failed) start the next queued cover or go idle, and what 0 progress is
 * ignored. coverTask holds book id, volume id and retry count, and -1, -1, 0 means idle.
 */
package com.elridex.lib;

import android.os.Handler;
import android.os.Message;

class CoverDownloadHandler extends Handler {
	final DownloadManager owner;
	CoverDownloadHandler(DownloadManager owner)
	{
		this.owner = owner;
	}
	public void handleMessage(Message msg) {
		switch(msg.what)
		{
		case 1:
			owner.saveCoverQueue();
			if(owner.coverQueue.size()==0)
			{
				owner.coverTask[0] = -1;
				owner.coverTask[1] = -1;
				owner.coverTask[2] = 0;
			}
			else
			{
				// Entries are "book|||volume|||url", so "12|||-1|||u" gives book 12, volume -1 and
				// url u.
				String[] params = owner.coverQueue.get(0).split("\\|\\|\\|");
				owner.coverQueue.remove(0);
				owner.coverTask[0] = Long.valueOf(params[0]);
				owner.coverTask[1] = Long.valueOf(params[1]);
				owner.coverTask[2] = 0;
				owner.currentCover = params[2];
				// Volume -1 saves as rootPath+"12/cover.jpg", and volume 3 as
				// rootPath+"12/cover_3.jpg".
				String path = owner.coverTask[1] == -1 ? owner.rootPath+owner.coverTask[0]+"/cover.jpg" : owner.rootPath+owner.coverTask[0]+"/cover_"+owner.coverTask[1]+".jpg";
				owner.coverThread = new DownloadThread(owner.currentCover,path,owner.coverHandler);
				owner.coverThread.start();
			}
			break;
		case 2:
			// A first failure raises the count from 0 to 1 and retries the same url; a second
			// failure drops the cover.
			if(owner.coverTask[2] > 0)
			{
				if(owner.coverQueue.size()==0)
				{
					owner.coverTask[0] = -1;
					owner.coverTask[1] = -1;
					owner.coverTask[2] = 0;
					break;
				}
				else
				{
					owner.saveCoverQueue();
					String[] params = owner.coverQueue.get(0).split("\\|\\|\\|");
					owner.coverQueue.remove(0);
					owner.coverTask[0] = Long.valueOf(params[0]);
					owner.coverTask[1] = Long.valueOf(params[1]);
					owner.coverTask[2] = 0;
					owner.currentCover = params[2];
				}
			}
			else
			{
				owner.coverTask[2]+=1;
			}
			String path = owner.coverTask[1] == -1 ? owner.rootPath+owner.coverTask[0]+"/cover.jpg" : owner.rootPath+owner.coverTask[0]+"/cover_"+owner.coverTask[1]+".jpg";
			owner.coverThread = new DownloadThread(owner.currentCover,path,owner.coverHandler);
			owner.coverThread.start();
			break;
		}
    }
};
