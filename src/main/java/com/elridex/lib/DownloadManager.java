/*
 * Keeps a download list of book volumes and runs their downloads one at a time. The list is a JSON
 * map persisted under "downData", and a FIFO of "bookId.volumeId" keys feeds a single
 * DownloadThread whose identity sits in downloadTask. Cover images follow the same pattern with
 * coverQueue, coverTask and their own thread, and that queue is persisted as a delimited string.
 * Thread results go to handler objects built with this manager. The constructor restores state and
 * resumes work, addDownload enqueues, and the pause, resume and remove methods cancel the running
 * thread and pull the next key.
 */
package com.elridex.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.elridex.lkbunko.BookDetailPage;
import com.elridex.lkbunko.DownloadDetailPage;
import com.elridex.lkbunko.DownloadPage;
import com.elridex.lkbunko.PageNavigator;
import com.elridex.lkbunko.R;
import com.spreada.utils.chinese.ZHConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class DownloadManager {
	/**
	 * Every path in this class is built by string concatenation on this root, so it must keep its
	 * trailing slash: book 12, volume 34 gives ".../lkbunko/12/34.zip".
	 */
	public String rootPath = Environment.getExternalStorageDirectory() + "/lkbunko/";
	private SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	public PageNavigator pageNavigator;
	public static BookDetailPage bookPage;
	public BookshelfStore libraryStore;
	public DownloadPage downloadPage;
	public DownloadDetailPage downloadDetailPage;
	private DownloadThread splashThread;
	public Settings2 config;
	Notification notification;
	NotificationManager notificationManager;
	PendingIntent pendingIntent;
	/**
	 * The same id is passed to each notify call, so a new download's notification replaces the one
	 * before it.
	 */
	public int notificationId = 1;
	public boolean paused;
	public JSONObject downloadData;
	DownloadThread downloader;
	/**
	 * Slot 0 is the running book id, slot 1 the running volume id, and slot 2 is reset to 0 on
	 * every start; -1 in slot 0 marks the download slot as idle, and the start checks rely on
	 * that.
	 */
	public long[] downloadTask = new long[] {-1, -1, 0};
	// entries are "bookId.volumeId"
	ArrayList<String> pendingQueue;
	String notificationTitle;
	String notificationText;
	DownloadThread coverThread;
	/**
	 * Same layout as downloadTask, but for the single running cover download; a volume id of -1
	 * selects the book-level cover file.
	 */
	long[] coverTask = new long[] {-1, -1, 0};
	// entries are "bookId|||volumeId|||url"
	ArrayList<String> coverQueue;
	/**
	 * The URL of the running cover, kept so queueCover can spot a request for the cover already in
	 * flight.
	 */
	String currentCover = "";
	Activity activity;
	@SuppressLint("HandlerLeak")
	Handler saveHandler = new SaveHandler(this);
	@SuppressLint("HandlerLeak")
	Handler downloadHandler = new DownloadProgressHandler(this);
	@SuppressLint("HandlerLeak")
	Handler coverHandler = new CoverDownloadHandler(this);
	@SuppressLint("HandlerLeak")
	private Handler splashHandler = new ResultHandler(this);
	
	/**
	 * The last book whose index was written by saveBookIndex; a later call for the same id is
	 * skipped.
	 */
	public long currentBookId = 0;
	/**
	 * Set by downloadSplash before the download starts.
	 */
	int splashVersion = 0;
	static Handler handler = new StatusHandler();
	
	public DownloadManager(Activity activityIn, NotificationManager notificationManagerIn, Settings2 configIn, SharedPreferences prefsIn, SharedPreferences.Editor prefsEditorIn) {
		prefs = prefsIn;
		prefsEditor = prefsEditorIn;
		config = configIn;
		notificationManager = notificationManagerIn;
		notification = new Notification(R.drawable.ic_notification, null, System.currentTimeMillis());
		pendingIntent = PendingIntent.getBroadcast(activityIn, 0, new Intent("download_n_click"), PendingIntent.FLAG_UPDATE_CURRENT);
		
		// One-time cleanups, each guarded by a boolean preference so it runs on the first
		// construction only and is marked done with a commit.
		if (!prefs.getBoolean("clear_carr_zarr_0830", false)) {
			prefsEditor.remove("downData_carr");
			prefsEditor.remove("downData_zarr");
			prefsEditor.putBoolean("clear_carr_zarr_0830", true);
			prefsEditor.commit();
		}
		
		if (!prefs.getBoolean("removeIndex_0904", false)) {
			deleteRecursive(new File(rootPath + "index/"));
			prefsEditor.putBoolean("removeIndex_0904", true);
			prefsEditor.commit();
		}
		
		activity = activityIn;
		// The pause flag survives restarts, so a paused list stays paused after the app
		// relaunches.
		paused = prefs.getBoolean("downData_paused", false);
		downloadData = new JSONObject();
		
		// If parsing fails, the empty object built just above stays in place and the list starts
		// empty.
		try {
			downloadData = new JSONObject(prefs.getString("downData", "{}"));
		} catch (Exception e) {
		}
		
		pendingQueue = new ArrayList<String>();
		JSONObject book;
		JSONObject volume;
		String bid;
		String vid;
		int status;
		// Rebuilds the queue from saved state. A volume with status 1 and ready 0 whose zip is
		// still on disk is extracted again, and any status other than 1 is queued again in the
		// map's key order.
		Iterator<?> it = downloadData.keys();
		
		// A single malformed entry throws and ends the whole scan, keeping whatever was queued
		// before it.
		try {
			while (it.hasNext()) {
				bid = it.next().toString();
				Iterator<?> it2 = downloadData.getJSONObject(bid).getJSONObject("vols").keys();
				
				while (it2.hasNext()) {
					vid = it2.next().toString();
					volume = downloadData.getJSONObject(bid).getJSONObject("vols").getJSONObject(vid);
					status = volume.getInt("status");
					
					if (status == 1 && volume.getInt("ready") == 0) {
						if ((new File(rootPath + downloadData.getJSONObject(bid).getString("_id") + "/" + volume.getString("_id") + ".zip")).exists()) {
							book = downloadData.getJSONObject(bid);
							extractVolume(Long.valueOf(book.getString("_id")),
									Long.valueOf(volume.getString("_id")));
						}
					} else if (status != 1) {
						pendingQueue.add(downloadData.getJSONObject(bid).getString("_id") + "." + volume.getString("_id"));
					}
				}
			}
		} catch (Exception e) {
		}
		
		String[] params;
		
		// A paused list restores its queue but starts nothing until resumeDownload.
		if (pendingQueue.size() > 0 && !paused) {
			params = pendingQueue.get(0).split("\\.");
			// The head key is removed before starting, so the queue holds only waiting volumes and
			// never the running one.
			pendingQueue.remove(0);
			downloadTask[0] = Long.valueOf(params[0]);
			downloadTask[1] = Long.valueOf(params[1]);
			downloadTask[2] = 0;
			
			try {
				notificationTitle = "轻库娘正在下载~ " + downloadData.getJSONObject(downloadTask[0]+"").getJSONObject("vols").getJSONObject(downloadTask[1]+"").getString("name");
				notificationText = downloadData.getJSONObject(downloadTask[0]+"").getString("name");
				notification.setLatestEventInfo(activityIn, notificationTitle, "0% " + notificationText, pendingIntent);
				notificationManager.notify(notificationId, notification);
				// The request carries both ids as query parameters, and the file lands at
				// rootPath/bookId/volumeId.zip.
				downloader = new DownloadThread(config.downloadUrl + "?bid=" + downloadTask[0] +
						"&vid=" + downloadTask[1], rootPath + downloadTask[0] + "/" + downloadTask[1] + ".zip", downloadHandler);
				downloader.start();
			} catch (Exception e) {
			}
		}
		
		coverQueue = new ArrayList<String>();
		// The saved entries are split on five pipes because each entry already uses three; an
		// empty preference splits to a single empty string, which the next check filters out.
		String[] output = prefs.getString("downData_ccarr", "").split("\\|\\|\\|\\|\\|");
		
		if (!output[0].equals("")) {
			for (String e : output) {
				coverQueue.add(e);
			}
		}
		
		if (coverQueue.size() > 0) {
			startCoverDownload();
		}

        // Makes sure the root directory exists. The .nomedia file below keeps Android's media
        // scanner from indexing downloaded images.
        try {
            File rDir = new File(rootPath);

            if (!rDir.exists()) {
                rDir.mkdirs();
            }
        } catch (Exception e) {
        }

        File rFile = new File(rootPath + "/.nomedia");

        if (!rFile.exists()) {
            try {
                rFile.createNewFile();
            } catch (Exception e) {
            }
        }
	}
	
	/**
	 * Runs ZipExtractTask for the volume on a new thread; it does not fetch anything.
	 */
	void extractVolume(final long bookId, final long volId) {
		(new Thread(new ZipExtractTask(this, bookId, volId))).start();
	}
	
	/**
	 * Deletes children before the directory itself because File.delete fails on a non-empty
	 * directory; a missing path is ignored.
	 */
	private void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.exists()) {
		    if (fileOrDirectory.isFile()) {
		    	fileOrDirectory.delete();
		    } else if (fileOrDirectory.isDirectory()) {
		    	File[] flist = fileOrDirectory.listFiles();
		    	
		    	// listFiles returns null when the directory cannot be listed, and then a plain
		    	// delete is attempted.
		    	if (flist == null || flist.length == 0) {
		    		fileOrDirectory.delete();
		    	} else {
		    		for (File child : flist) {
		    	        deleteRecursive(child);
		    	    }
		    		
		            fileOrDirectory.delete();
		        }
		    }
	    }
	}
	
	/**
	 * Joins entries with five pipes so the constructor's split can restore them. For example,
	 * "5|||-1|||u" and "5|||7|||v" give "5|||-1|||u|||||5|||7|||v", and an empty queue saves "".
	 */
	final void saveCoverQueue() {
		String output = "";
		int size = coverQueue.size();
		
		for (int i = 0; i < size; i++) {
			output += coverQueue.get(i);
			
			if (i+1 != size) {
				output += "|||||";
			}
		}
		
		prefsEditor.putString("downData_ccarr", output);
		prefsEditor.commit();
	}
	
	/**
	 * Callers must ensure the queue is non-empty; the head entry is consumed here and the queue is
	 * not saved again.
	 */
	private void startCoverDownload() {
		String[] params = coverQueue.get(0).split("\\|\\|\\|");
		
		coverQueue.remove(0);
		coverTask[0] = Long.valueOf(params[0]);
		coverTask[1] = Long.valueOf(params[1]);
		coverTask[2] = 0;
		currentCover = params[2];
		
		String coverSaveTo = coverTask[1] == -1
				? rootPath + params[0] + "/cover.jpg"
				: rootPath + params[0] + "/cover_" + coverTask[1] + ".jpg";
		// A cover with volume id -1 goes to book 5's cover.jpg, and volume 7 goes to cover_7.jpg,
		// both inside the book's directory.
		coverThread = new DownloadThread(currentCover, coverSaveTo, coverHandler);
		coverThread.start();
	}
	
	/**
	 * Cancels both threads, resets both slots and queues, wipes the whole root directory,
	 * recreates it, and then empties every persisted key.
	 */
	public void clearAll() {
		paused = false;
		
		if (downloader != null) {
			downloader.cancel();
		}
		
		if (coverThread != null) {
			coverThread.cancel();
		}
		
		downloadTask[0] = -1;
		downloadTask[1] = -1;
		downloadTask[2] = 0;
		coverTask[0] = -1;
		coverTask[1] = -1;
		coverTask[2] = 0;
		downloadData = new JSONObject();
		pendingQueue = new ArrayList<String>();
		coverQueue = new ArrayList<String>();
		deleteRecursive(new File(rootPath));

        try {
            File rDir = new File(rootPath);

            if (!rDir.exists()) {
                rDir.mkdirs();
            }
        } catch (Exception e) {
        }

        File rFile = new File(rootPath + "/.nomedia");

        if (!rFile.exists()) {
            try {
                rFile.createNewFile();
            } catch (Exception e) {
            }
        }
		
		prefsEditor.putBoolean("downData_paused", false);
		prefsEditor.putString("downData", "{}");
		prefsEditor.putString("downData_ccarr", "");
		prefsEditor.commit();
	}
	
	/**
	 * While cancelBook runs, these make queueCover reject that book and hold off starting new
	 * covers.
	 */
	private long cancelBookId = 0;
	private boolean cancelling = false;
	
	/**
	 * Drops the running cover and every queued cover of the book, saves the queue, and then starts
	 * the next cover if the slot is free.
	 */
	public void cancelBook(long bookId) {
		cancelling = true;
		cancelBookId = bookId;
		
		if (coverTask[0] == cancelBookId) {
			coverThread.cancel();
			coverTask[0] = -1;
			coverTask[1] = -1;
			coverTask[2] = 0;
		}
		
		int size = coverQueue.size();
		String[] params;
		
		for (int i = 0; i < size; i++) {
			// The limit was captured before any removal, so this recheck stops the loop once
			// removals have shortened the list. The i-- keeps the index on the entry that shifted
			// down.
			if (i >= coverQueue.size()) { break; }
			
			params = coverQueue.get(i).split("\\|\\|\\|");
			
			if (Long.valueOf(params[0]) == bookId) {
				coverQueue.remove(i);
				i--;
			}
		}
		
		saveCoverQueue();

		// The first block already reset coverTask for this book, so in practice the else branch
		// decides whether the next cover starts.
		if (coverTask[0] == cancelBookId) {
			coverThread.cancel();
			coverTask[0] = -1;
			coverTask[1] = -1;
			coverTask[2] = 0;
		} else if (coverQueue.size() != 0) {
			if (coverTask[0] == -1) {
				startCoverDownload();
			}
		}
		
		cancelBookId = 0;
		cancelling = false;
	}
	
	/**
	 * Adds a cover request unless it is already queued, already running, or belongs to a book
	 * being cancelled. It starts at once when the cover slot is idle.
	 */
	public void queueCover(long bookId, long vid, String url) {
		if (cancelling) {
			if (cancelBookId == bookId) {
				return;
			}
		}
			
		String item = bookId + "|||" + vid + "|||" + url;
		
		// Duplicates are detected by exact string match on the full "book|||vid|||url" entry.
		if (coverQueue.indexOf(item) == -1) {
			if (coverTask[0] == bookId && coverTask[1] == vid && currentCover.equals(url)) {
				return;
			}
			
			coverQueue.add(item);
			
			saveCoverQueue();
			
			if (!cancelling) {
				if (coverTask[0] == -1) {
					startCoverDownload();
				}
			}
		}
	}
	
	/**
	 * Writes text to rootPath/ic, replacing any earlier file, and encodes it with the platform
	 * default charset.
	 */
	public void writeTextFile(String content) {
		String text;
		
		// When readTraditional is set, the text passes through ZHConverter with SIMPLIFIED; if
		// conversion throws, the original text is written instead.
		if (config.readTraditional) {
			try {
				text = ZHConverter.convert(content, ZHConverter.SIMPLIFIED);
			} catch (Exception e) {
				text = content;
			}
		} else {
			text = content;
		}
		
		File targetFile = new File(rootPath + "ic");

		if (targetFile.exists()) {
			targetFile.delete();
		}
		
		FileOutputStream fOut = null;
		
		try {
			fOut = new FileOutputStream(targetFile);
			fOut.write(text.getBytes());
			fOut.close();
		} catch (Exception e) {
			// If the stream was never opened, close throws and the inner catch absorbs it.
			try {
				fOut.close();
			} catch (Exception closeError) {
			}
		}
	}
	
	/**
	 * Always writes ss.png, so each call overwrites the previous splash image. splashVersion
	 * records which version was requested.
	 */
	public void downloadSplash(String url, int version) {
		splashVersion = version;
		splashThread = new DownloadThread(url, rootPath + "ss.png", splashHandler);
		splashThread.start();
	}
	
	/**
	 * Writes the book's index file under rootPath/bookId/index, converting the text the same way
	 * as writeTextFile.
	 */
	public void saveBookIndex(String content, long bookId) {
		if (currentBookId != bookId) {
			String text;
			
			if (config.readTraditional) {
				try {
					text = ZHConverter.convert(content, ZHConverter.SIMPLIFIED);
				} catch (Exception e) {
					text = content;
				}
			} else {
				text = content;
			}
			
			// The id is recorded before the write, so a failed write is not attempted again by a
			// later call with the same id.
			currentBookId = bookId;
			
			File targetDir = new File(rootPath + bookId + "/");

			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}
									
			File targetFile = new File(rootPath + bookId + "/index");
				
			if (targetFile.exists()) {
				targetFile.delete();
			}
			
			FileOutputStream fOut = null;
			
			try {
				fOut = new FileOutputStream(targetFile);
				fOut.write(text.getBytes());
				fOut.close();
			} catch (Exception e) {
				e.printStackTrace();
				
				try {
					fOut.close();
				} catch (Exception closeError) {
				}
			}
		}
	}
	
	/**
	 * The key holds "bookId|||volumeId|||volumeName|||total", for example "12|||34|||Vol
	 * 1|||1048576". The new volume is stored with status 3, loaded 0 and ready 0.
	 */
	public void addDownload(String key, String bookName, String cover) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(activity, "创建下载失败，请插入SD卡", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Removes the external-storage check's dependency on anything above by reading the key's
		// fields only after storage is confirmed mounted.
		String[] params = key.split("\\|\\|\\|");
		
		try {
			if (downloadData.has(params[0]) && downloadData.getJSONObject(params[0]).getJSONObject("vols").has(params[1])) {
				// Any non-zero status ends here with a toast and no change. A status-0 entry is
				// removed, files included, and then added fresh.
				if (downloadData.getJSONObject(params[0]).getJSONObject("vols").getJSONObject(params[1]).getInt("status") != 0) {
					if (bookPage.bookId == Long.valueOf(params[0])) {
						bookPage.updateVolumeStatus(2, Long.valueOf(params[1]));
					}
					
					Toast.makeText(activity, params[2] + "\n已缓存，无需重复添加", Toast.LENGTH_SHORT).show();
					return;
				} else {
					removeVolume(params[0], params[1]);
					
					if (bookPage.bookId == Long.valueOf(params[0])) {
						bookPage.setVolumeDownloading(Integer.valueOf(params[1]));
					}
				}
			}
		} catch (Exception e1) {
		}
		
		try {
			File rDir = new File(rootPath + params[0] + "/");

			if (!rDir.exists()) {
				rDir.mkdirs();
			}
		} catch( Exception e) {
			Toast.makeText(activity, "创建下载失败，请检查SD卡是否可用", Toast.LENGTH_SHORT).show();
			return;
		}
		
		try {
			// A new book gets an empty "vols" object, while an existing book keeps its other
			// volumes; its name, cover and update time are overwritten.
			if (!downloadData.has(params[0])) {
				downloadData.put(params[0], new JSONObject());
				downloadData.getJSONObject(params[0]).put("vols", new JSONObject());
			}
			
			downloadData.getJSONObject(params[0]).put("_id", params[0]);
			downloadData.getJSONObject(params[0]).put("name", bookName);
			downloadData.getJSONObject(params[0]).put("cover", cover);
			downloadData.getJSONObject(params[0]).put("update", System.currentTimeMillis());
			downloadData.getJSONObject(params[0]).getJSONObject("vols").put(params[1], new JSONObject());
			downloadData.getJSONObject(params[0]).getJSONObject("vols").getJSONObject(params[1]).put("status", 3);
			downloadData.getJSONObject(params[0]).getJSONObject("vols").getJSONObject(params[1]).put("_id", params[1]);
			downloadData.getJSONObject(params[0]).getJSONObject("vols").getJSONObject(params[1]).put("name", params[2]);
			downloadData.getJSONObject(params[0]).getJSONObject("vols").getJSONObject(params[1]).put("loaded", 0);
			downloadData.getJSONObject(params[0]).getJSONObject("vols").getJSONObject(params[1]).put("ready", 0);
			downloadData.getJSONObject(params[0]).getJSONObject("vols").getJSONObject(params[1]).put("total", Long.valueOf(params[3]));
			pendingQueue.add(params[0] + "." + params[1]);
			
			// Starts at once only when no volume runs and the list is not paused. It then drops
			// the queue head, which is this entry when the queue was empty.
			if (downloadTask[0] == -1 && !paused) {
				pendingQueue.remove(0);
				downloadTask[0] = Long.valueOf(params[0]);
				downloadTask[1] = Long.valueOf(params[1]);
				downloadTask[2] = 0;
				notificationTitle = "轻库娘正在下载~ " + bookName;
				notificationText = params[2];
				notification.setLatestEventInfo(activity, notificationTitle, "0% " + notificationText, pendingIntent);
				notificationManager.notify(notificationId, notification);
				
				downloader = new DownloadThread(config.downloadUrl + "?bid=" + downloadTask[0] +
						"&vid=" + downloadTask[1], rootPath + params[0] + "/" + params[1] + ".zip", downloadHandler);
				
				downloader.start();
			}
		} catch (Exception e) {
		}
		
		// Saved on every path past the storage checks, even when a JSON step threw midway.
		prefsEditor.putString("downData", downloadData.toString());
		prefsEditor.commit();
	}
	
	/**
	 * A volume that is not running is dropped from the queue. The running volume is cancelled, its
	 * task slot freed, and the next queued volume starts. Returns true when the book had no volumes
	 * left and was removed from downloadData.
	 */
	public boolean removeVolume(String bid, String vid) {
		boolean needUpdate = false;
		
		// Ids are compared as strings, so an idle slot "-1" never matches a real id.
		if (!(downloadTask[0]+"").equals(bid) || !(downloadTask[1]+"").equals(vid)) {
			String str = bid + "." + vid;
			int size = pendingQueue.size();
			
			for (int i = 0; i < size; i++) {
				if (pendingQueue.get(i).equals(str)) {
					pendingQueue.remove(i);
					break;
				}
			}
		} else {
			// Cancelling the running volume frees the slot, and the head of the queue starts in
			// its place while the pause flag is ignored.
			downloader.cancel();
			downloadTask[0] = -1;
			downloadTask[1] = -1;
			downloadTask[2] = 0;

			try {
				if (pendingQueue.size() != 0) {
					String[] params = pendingQueue.get(0).split("\\.");
					
					pendingQueue.remove(0);
					downloadTask[0] = Long.valueOf(params[0]);
					downloadTask[1] = Long.valueOf(params[1]);
					downloadTask[2] = 0;
					notificationTitle = "轻库娘正在下载~ " + downloadData.getJSONObject(downloadTask[0]+"").getJSONObject("vols").getJSONObject(downloadTask[1]+"").getString("name");
					notificationText = downloadData.getJSONObject(downloadTask[0]+"").getString("name");
					notification.setLatestEventInfo(activity, notificationTitle, "0% " + notificationText, pendingIntent);
					notificationManager.notify(notificationId, notification);
					downloader = new DownloadThread(config.downloadUrl + "?bid=" + downloadTask[0] +
							"&vid=" + downloadTask[1], rootPath + downloadTask[0] + "/" + downloadTask[1] + ".zip", downloadHandler);
					downloader.start();
				}
			} catch (Exception e1) {
			}
		}
		
		// bookPage is static and dereferenced without a null check.
		if (bookPage.bookId == Long.valueOf(bid)) {
			bookPage.updateVolumeStatus(-1, Long.valueOf(vid));
		}
		
		File targetDir = new File(rootPath + bid + "/" + vid + "/");
		
		try {
			downloadData.getJSONObject(bid).getJSONObject("vols").remove(vid);
			
			// When the book's last volume is gone, its entry is removed. Its whole directory is
			// deleted only if libraryStore no longer lists the book; otherwise the folder that
			// holds the index and covers stays.
			if (!downloadData.getJSONObject(bid).getJSONObject("vols").keys().hasNext()) {
				downloadData.remove(bid);
				
				if (libraryStore.findBookIndex(Long.valueOf(bid)) == -1) {
				    targetDir = new File(rootPath + bid + "/");
				}
				
				needUpdate = true;
			}
		} catch (Exception e) {
		}
		
		deleteRecursive(targetDir);
		
		prefsEditor.putString("downData", downloadData.toString());
		prefsEditor.commit();
		
		return needUpdate;
	}
	
	/**
	 * Stops the running volume and sends it to the back of the queue. For example, with [A, B]
	 * queued and C running, the queue becomes [A, B, C].
	 */
	public void pauseDownload() {
		if (downloadTask[0] == -1) {
			Toast.makeText(activity, "当前无下载任务", Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		paused = true;

		// Clears every notification this app has posted, not just the download one.
		notificationManager.cancelAll();
		
		prefsEditor.putBoolean("downData_paused", paused);
		prefsEditor.commit();
		
		if (downloader != null) {
			downloader.cancel();
		}
		
		pendingQueue.add(downloadTask[0]+"." + downloadTask[1]);
		
		try {
			// Status 3 marks it as waiting again, matching what addDownload stores for a queued
			// volume.
			downloadData.getJSONObject(downloadTask[0]+"").getJSONObject("vols").getJSONObject(downloadTask[1]+"").put("status", 3);
			downloadPage.refreshProgress();
		} catch (Exception e) {
		}
		
		downloadTask[0] = -1;
		downloadTask[1] = -1;
		downloadTask[2] = 0;
	}
	
	/**
	 * Drops every queued entry that starts with the book id followed by a dot. If the running
	 * download belongs to this book, it is cancelled and the next queued volume starts. Then deletes
	 * each volume directory and the book's JSON.
	 */
	public void removeBook(long bookId) {		
		try {
			String str = bookId + ".";
			
			// After a removal, i-- keeps the index on the entry that shifted down.
			for (int i = 0; i < pendingQueue.size(); i++) {
				if (pendingQueue.get(i).startsWith(str)) {
					pendingQueue.remove(i);
					i--;
				}
			}
			
			if ((downloadTask[0]+"").equals(bookId+"")) {
				downloader.cancel();
				downloadTask[0] = -1;
				downloadTask[1] = -1;
				downloadTask[2] = 0;
				// A volume only runs while not paused, so this just starts the next queued one.
				resumeDownload();
			}
			
			// Only volume subdirectories are deleted here. The book directory itself, with its
			// index and covers, is left on disk.
			Iterator<?> it = downloadData.getJSONObject(bookId+"").getJSONObject("vols").keys();
			
			while (it.hasNext()) {
				String vid = it.next().toString();
				
				if (bookPage.bookId == bookId) {
					bookPage.updateVolumeStatus(-1, Long.valueOf(vid));
				}
				
				deleteRecursive(new File(rootPath + bookId + "/" + vid + "/"));
			}
			
			// Runs only if every step above succeeded, because any exception skips to the empty
			// catch without saving.
			downloadData.remove(bookId+"");
			
			prefsEditor.putString("downData", downloadData.toString());
			prefsEditor.commit();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same removal as removeVolume, but it does not update the book page or return a result.
	 */
	public void removeVolumeFiles(String bid, String vid) {
		if (!(downloadTask[0]+"").equals(bid) || !(downloadTask[1]+"").equals(vid)) {
			String str = bid + "." + vid;
			int size = pendingQueue.size();
			
			for (int i = 0; i < size; i++) {
				if (pendingQueue.get(i).equals(str)) {
					pendingQueue.remove(i);
					
					break;
				}
			}
		} else {
			downloader.cancel();
			downloadTask[0] = -1;
			downloadTask[1] = -1;
			downloadTask[2] = 0;
			// A volume only runs while not paused, so this just starts the next queued one.
			resumeDownload();
		}

		File targetDir = new File(rootPath + bid + "/" + vid + "/");
		
		try {
			downloadData.getJSONObject(bid).getJSONObject("vols").remove(vid);
			
			if (!downloadData.getJSONObject(bid).getJSONObject("vols").keys().hasNext()) {
				downloadData.remove(bid);
				
				// Same rule as in removeVolume: the book directory goes only when libraryStore no
				// longer lists the book.
				if (libraryStore.findBookIndex(Long.valueOf(bid)) == -1) {
				    targetDir = new File(rootPath + bid + "/");
				}
			}
		} catch (Exception e) {
		}
		
		deleteRecursive(targetDir);
		
		prefsEditor.putString("downData", downloadData.toString());
		prefsEditor.commit();
	}
	
	/**
	 * Clears and persists the pause flag, then starts the queue head. It does not check for a
	 * running volume; the callers in this class invoke it only after freeing the slot.
	 */
	public void resumeDownload() {			
		paused = false;

		prefsEditor.putBoolean("downData_paused", paused);
		prefsEditor.commit();
		
		// With an empty queue, only the pause flag changes and nothing starts.
		if (pendingQueue.size() != 0) {
			String[] params = pendingQueue.get(0).split("\\.");
			
			pendingQueue.remove(0);
			downloadTask[0] = Long.valueOf(params[0]);
			downloadTask[1] = Long.valueOf(params[1]);
			downloadTask[2] = 0;
			
			try {
				notificationTitle = "轻库娘正在下载~ " + downloadData.getJSONObject(downloadTask[0]+"").getJSONObject("vols").getJSONObject(downloadTask[1]+"").getString("name");
				notificationText = downloadData.getJSONObject(downloadTask[0]+"").getString("name");
				notification.setLatestEventInfo(activity, notificationTitle, "0% " + notificationText, pendingIntent);
				notificationManager.notify(notificationId, notification);
				
				downloader = new DownloadThread(config.downloadUrl + "?bid=" + downloadTask[0] +
						"&vid=" + downloadTask[1], rootPath + downloadTask[0] + "/" + downloadTask[1] + ".zip", downloadHandler);
				
				downloader.start();
			} catch (Exception e) {
			}
		}
	}
}
