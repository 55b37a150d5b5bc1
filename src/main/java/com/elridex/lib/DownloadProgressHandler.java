/*
 * Applies progress, completion and failure messages carrying DownloadThread's codes to the volume
 * download named by downloadTask (book id, volume id, retry count). It keeps that volume's JSON
 * record in downloadData, the status notification and the visible download page in step.
 * Completion hands the volume to extractVolume and, unless paused, starts the next "book.volume"
 * entry from pendingQueue. A failure retries the same volume once before moving on. downloadData
 * is written to preferences under downData after each queue change.
 */
package com.elridex.lib;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

class DownloadProgressHandler extends Handler {
	final DownloadManager owner;
	DownloadProgressHandler(DownloadManager owner)
	{
		this.owner = owner;
	}
	public void handleMessage(Message msg) {
		try
		{
			// The volume record is fetched before the switch, so a missing book or volume makes
			// the outer catch drop the message with no change.
			JSONObject item = owner.downloadData.getJSONObject(owner.downloadTask[0]+"").getJSONObject("vols").getJSONObject(owner.downloadTask[1]+"");
			switch(msg.what)
			{
				case 0:
					// Status 2 marks in progress. arg1 is the total and arg2 the bytes so far, so
					// arg1 2000 and arg2 500 give "25% ". An unknown or zero total shows no
					// percentage.
					item.put("status", 2);
					item.put("loaded", msg.arg2);
					int total=msg.arg1;
					// The long cast keeps arg2*100 from overflowing int once more than about 21 MB
					// have arrived.
					String progressInfo = total>0 ? (long)msg.arg2*100/total+"% " : "";
					owner.notification.setLatestEventInfo(owner.activity, owner.notificationTitle, progressInfo+owner.notificationText, owner.pendingIntent);
					owner.notificationManager.notify(owner.notificationId, owner.notification);
					if(total>0)
					{
						item.put("total", total);
					}
					// Only the page currently shown, detail or list, is asked to refresh.
					if(owner.pageNavigator.currentPageName() == "PdownloadDetail")
					{
						owner.downloadDetailPage.refreshProgress();
					}
					else if(owner.pageNavigator.currentPageName() == "Pdownload")
					{
						owner.downloadPage.refreshProgress();
					}
					break;
				case 1:
					item.put("status", 1);
					// loaded is set to the stored total; if the record has no total, getInt throws
					// and the outer catch skips extraction and the queue step.
					item.put("loaded", item.getInt("total"));
					if(owner.pageNavigator.currentPageName() == "PdownloadDetail")
					{
						owner.downloadDetailPage.refreshProgress();
					}
					else if(owner.pageNavigator.currentPageName() == "Pdownload")
					{
						owner.downloadPage.refreshProgress();
					}
					if(DownloadManager.bookPage.bookId == owner.downloadTask[0])
					{
						DownloadManager.bookPage.updateVolumeStatus(1, owner.downloadTask[1]);
					}
					// extractVolume gets the finished volume before downloadTask moves on to the
					// next queued one.
					owner.extractVolume(owner.downloadTask[0],owner.downloadTask[1]);
					// While paused, downloadTask keeps pointing at the finished volume, no new
					// download starts and nothing is saved here.
					if(!owner.paused)
					{
						try
						{
							JSONObject item1 = owner.downloadData.getJSONObject(owner.downloadTask[0]+"").getJSONObject("vols").getJSONObject(owner.downloadTask[1]+"");
							// With an empty queue, the task resets to -1, -1 with retry count 0,
							// and the data is saved before the break leaves the switch.
							if(owner.pendingQueue.size()==0)
							{
								owner.notificationManager.cancel(owner.notificationId);
								owner.downloadTask[0] = -1;
								owner.downloadTask[1] = -1;
								owner.downloadTask[2] = 0;
								owner.prefsEditor.putString("downData", owner.downloadData.toString());
								owner.prefsEditor.commit();
								break;
							}
							else
							{
								// pendingQueue entries are "book.volume", so "12.3" makes book 12,
								// volume 3 the new task with retry count 0.
								String[] ids = owner.pendingQueue.get(0).split("\\.");
								owner.pendingQueue.remove(0);
								owner.downloadTask[0] = Long.valueOf(ids[0]);
								owner.downloadTask[1] = Long.valueOf(ids[1]);
								owner.downloadTask[2] = 0;
								JSONObject item2 = owner.downloadData.getJSONObject(owner.downloadTask[0]+"").getJSONObject("vols").getJSONObject(owner.downloadTask[1]+"");
								owner.notificationTitle = "轻库娘正在下载~ "+item2.getString("name");
								owner.notificationText = owner.downloadData.getJSONObject(owner.downloadTask[0]+"").getString("name");
								
								owner.notification.setLatestEventInfo(owner.activity, owner.notificationTitle, "0% "+owner.notificationText, owner.pendingIntent);
								owner.notificationManager.notify(owner.notificationId, owner.notification);
								
								// The server is asked with bid and vid, and the zip lands at
								// rootPath+"12/3.zip", the path ZipExtractTask opens.
								owner.downloader = new DownloadThread(owner.config.downloadUrl+"?bid="+owner.downloadTask[0]+"&vid="+owner.downloadTask[1],owner.rootPath+owner.downloadTask[0]+"/"+owner.downloadTask[1]+".zip",owner.downloadHandler);
								owner.downloader.start();
							}
						}
						catch (Exception e) {}
						// Reached after starting the next download or after a swallowed error in
						// that step, so the data is saved either way.
						owner.prefsEditor.putString("downData", owner.downloadData.toString());
						owner.prefsEditor.commit();
					}
					break;
				case 2:
					// With retry count 0 the count becomes 1 and the same volume restarts below;
					// with a count above 0 the volume is marked failed and the queue advances or
					// the task goes idle.
					if(owner.downloadTask[2] > 0)
					{
						//下载失败
						item.put("status", 0);
						if(owner.pageNavigator.currentPageName() == "PdownloadDetail")
						{
							owner.downloadDetailPage.refreshProgress();
						}
						else if(owner.pageNavigator.currentPageName() == "Pdownload")
						{
							owner.downloadPage.refreshProgress();
						}
						if(DownloadManager.bookPage.bookId == owner.downloadTask[0])
						{
							DownloadManager.bookPage.updateVolumeStatus(0, owner.downloadTask[1]);
						}
						if(owner.pendingQueue.size()==0)
						{
							owner.notificationManager.cancel(owner.notificationId);
							owner.downloadTask[0] = -1;
							owner.downloadTask[1] = -1;
							owner.downloadTask[2] = 0;
							owner.prefsEditor.putString("downData", owner.downloadData.toString());
							owner.prefsEditor.commit();
							break;
						}
						else
						{
							String[] ids = owner.pendingQueue.get(0).split("\\.");
							owner.pendingQueue.remove(0);
							owner.downloadTask[0] = Long.valueOf(ids[0]);
							owner.downloadTask[1] = Long.valueOf(ids[1]);
							owner.downloadTask[2] = 0;
						}
					}
					else
					{
						owner.downloadTask[2] += 1;
					}
					// Shared by the retry and the queue step: the notification restarts at 0% and
					// a fresh DownloadThread replaces downloader.
					JSONObject item2 = owner.downloadData.getJSONObject(owner.downloadTask[0]+"").getJSONObject("vols").getJSONObject(owner.downloadTask[1]+"");
					owner.notificationTitle = "轻库娘正在下载~ "+item2.getString("name");
					owner.notificationText = owner.downloadData.getJSONObject(owner.downloadTask[0]+"").getString("name");
					
					owner.notification.setLatestEventInfo(owner.activity, owner.notificationTitle, "0% "+owner.notificationText, owner.pendingIntent);
					owner.notificationManager.notify(owner.notificationId, owner.notification);
					
					owner.downloader = new DownloadThread(owner.config.downloadUrl+"?bid="+owner.downloadTask[0]+"&vid="+owner.downloadTask[1],owner.rootPath+owner.downloadTask[0]+"/"+owner.downloadTask[1]+".zip",owner.downloadHandler);
					owner.downloader.start();
					owner.prefsEditor.putString("downData", owner.downloadData.toString());
					owner.prefsEditor.commit();
					break;
			}
		}
		catch(Exception e)
		{
		}
    }
};
