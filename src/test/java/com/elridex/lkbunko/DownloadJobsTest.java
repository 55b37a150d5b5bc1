/*
 * Drives the started app through its download features against a local stub HTTP server. It covers
 * volume downloads from a book's page, failure and retry, the notification and the download pages,
 * deletions that must free the queue for the next job, and reading a cached volume offline.
 * beforeLaunch picks a test's starting preferences by the prefix of its name. An outage is made
 * either by stopping the server, so requests fail, or by serverHangs, so a download stays running.
 * Results are checked in storage.downloadData, in the saved downData preference and on disk under
 * storage.rootPath.
 */
package com.elridex.lkbunko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elridex.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.ServerSocket;

/** J52-J56: downloads from the detail page, the engine, the download pages and offline reading. */
public class DownloadJobsTest extends AppTestBase {
	/**
	 * Supplies the running test's method name, which beforeLaunch matches by prefix to choose seed
	 * data.
	 */
	@Rule
	public TestName testName = new TestName();

	/**
	 * Socket holding the stub server's port while it hangs, or null when the port is free;
	 * serverBack closes and clears it, and releasePort closes it if a test ends while it is still
	 * set.
	 */
	private ServerSocket silent;

	@Override
	protected void beforeLaunch() throws Exception {
		// Book 1004 is seeded with volume 401 carrying loaded and total of 100 each, and volume
		// 402 with status and ready set but no total key.
		if (testName.getMethodName().startsWith("volumeSavedWithoutItsSize")) {
			// Saved download data whose second volume has no total.
			prefs().edit().putString("downData", "{\"1004\":{\"_id\":\"1004\",\"name\":\"图书委员与猫\",\"cover\":\"\",\"update\":1,"
					+ "\"vols\":{\"401\":{\"_id\":\"401\",\"name\":\"第一卷 借书卡\",\"status\":1,\"ready\":1,\"loaded\":100,\"total\":100},"
					+ "\"402\":{\"_id\":\"402\",\"name\":\"第二卷 还书日\",\"status\":1,\"ready\":1,\"loaded\":100}}}}").commit();
		} else if (testName.getMethodName().startsWith("unfavouritingWithCacheDeletion")) {
			// commit writes synchronously, so the flag that makes unfavouriting also drop cached
			// downloads is stored before the test reads the result.
			prefs().edit().putBoolean("deleteCacheOnUnfavorite", true).commit();
		}
	}

	@After
	public void releasePort() throws Exception {
		// Only a test that called serverHangs without serverBack still holds the socket here.
		if (silent != null) {
			silent.close();
		}
	}

	/** Stops the server and keeps its port taken by a socket that never answers. */
	private void serverHangs() throws Exception {
		// The stub server is stopped first so its port can be bound by the plain socket.
		server.stop();
		// This socket is never accepted from, so the app's connections sit unanswered and a
		// download stays in progress instead of failing.
		silent = new ServerSocket(server.port());
	}

	/** Starts the server again on the port the app knows. */
	private void serverBack() throws Exception {
		// Without a silent socket, the stub server's own port is reused.
		int port = server.port();
		if (silent != null) {
			// The port is read before closing, and closing frees it to be bound again.
			port = silent.getLocalPort();
			silent.close();
			silent = null;
		}
		// Rebinding the same port lets requests to the address the app already knows reach the new
		// server.
		server = StubServer.start(port);
	}

	private void restartApp() {
		// The old activity goes through pause, stop and destroy before a fresh one is built and
		// set up, so the new instance starts from what was saved.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	private void openBook(long bid) throws Exception {
		activity.bookController.openBook(bid, true);
		// Waits until the volume list has at least one card, then idles another second so posted
		// UI work has run.
		waitFor("book " + bid + " volumes", () -> ((ViewGroup) view(R.id.bookVolList)).getChildCount() > 0);
		idleFor(1000);
	}

	private View card(long vid) {
		// Cards are tagged with the volume id as an Integer; a Long tag would never equal it in
		// findViewWithTag, hence the cast.
		return view(R.id.bookVolList).findViewWithTag((int) vid);
	}

	private String cardState(long vid) {
		// In each card the child tagged "ds" shows the download state and "dd" is the download
		// button.
		return ((TextView) card(vid).findViewWithTag("ds")).getText().toString();
	}

	private JSONObject vol(long bid, long vid) throws Exception {
		// Reads the in-memory data; a missing book or volume gives an empty object, so
		// has("status") is false for a deleted volume instead of throwing.
		JSONObject b = activity.storage.downloadData.optJSONObject(bid + "");
		JSONObject v = b == null ? null : b.getJSONObject("vols").optJSONObject(vid + "");
		return v == null ? new JSONObject() : v;
	}

	private void confirmDownload() {
		click(activity.bookController.cacheDownPopup.getContentView().findViewById(R.id.bookCacheDownPopupOk));
	}

	/** Downloads every volume of the open book through its menu. */
	private void cacheAll() {
		click(view(R.id.bookMenuBu));
		click(view(R.id.bookMenuCacheAll));
		confirmDownload();
	}

	/** Waits until the app has saved the volume as unzipped. */
	private void waitReady(long bid, long vid) throws Exception {
		waitFor("volume " + vid + " unzipped", () -> {
			// Reads the saved preference rather than memory, so passing also proves the state was
			// persisted; a missing volume or a ready value other than 1 keeps the wait going.
			JSONObject b = new JSONObject(prefs().getString("downData", "{}")).optJSONObject(bid + "");
			return b != null && b.getJSONObject("vols").has(vid + "")
					&& b.getJSONObject("vols").getJSONObject(vid + "").getInt("ready") == 1;
		});
	}

	private static void tap(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, make one tap for views that act on raw
		// touches.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idleFor(1000);
	}

	private void back() {
		// The back key goes straight to the activity's onKeyDown, followed by a second of idling
		// for the page change.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleFor(1000);
	}

	/** Visible TextViews under v whose text contains s. */
	private static boolean shows(View v, String s) {
		// An invisible view hides its whole subtree, so the search stops there; visibility of v's
		// own parents is not checked.
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), s)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void volumeDownloadIsUnzippedKeptAndShownCached() throws Exception {
		// Downloads one volume and checks the unpacked layout: chapter text and image files, no
		// archive left, the book's index file, and a cover that can arrive later, hence the wait
		// on its length.
		openBook(1001);
		click(card(101).findViewWithTag("dd"));
		confirmDownload();
		waitReady(1001, 101);
		String root = activity.storage.rootPath;
		assertTrue(root.startsWith(Environment.getExternalStorageDirectory().getPath()));
		assertTrue(new File(root + "1001/101/1011.txt").isFile());
		assertTrue(new File(root + "1001/101/p1011a.png").isFile());
		assertFalse(new File(root + "1001/101.zip").exists());
		assertTrue(new File(root + "1001/index").isFile());
		waitFor("book cover", () -> new File(root + "1001/cover.jpg").length() > 0);
		assertEquals("已缓存", cardState(101));
		// Only 101 was downloaded, so 102 still offers its download button.
		assertEquals(View.VISIBLE, card(102).findViewWithTag("dd").getVisibility());
	}

	@Test
	public void failedVolumeShowsItAndIsDownloadedAgainFromItsCard() throws Exception {
		openBook(1001);
		// A stopped server makes the request fail quickly, unlike serverHangs.
		server.stop();
		click(card(102).findViewWithTag("dd"));
		confirmDownload();
		waitFor("failure shown", () -> "失败，点击重下".equals(cardState(102)));
		// A failed volume keeps its entry, with status 0.
		assertEquals(0, vol(1001, 102).getInt("status"));
		serverBack();
		// After a failure the state text itself is the retry target.
		click(card(102).findViewWithTag("ds"));
		confirmDownload();
		waitReady(1001, 102);
		assertEquals("已缓存", cardState(102));
	}

	@Test
	public void notificationTapOpensDownloadPageWhichPausesResumesAndDeletes() throws Exception {
		openBook(1003);
		// The hanging port keeps the first volume running, so the notification and the waiting row
		// can be inspected.
		serverHangs();
		click(view(R.id.bookMenuBu));
		click(view(R.id.bookMenuCacheAll));
		confirmDownload();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		assertNotNull(n);
		assertEquals("轻库娘正在下载~ 异界食堂的料理人", shadowOf(n).getContentTitle().toString());
		// No bytes arrive from the silent socket, so progress stays at 0%.
		assertEquals("0% 第一卷 开张", shadowOf(n).getContentText().toString());
		// Sends the notification's content intent as a tap would.
		n.contentIntent.send();
		idleFor(1000);
		assertEquals("Pdownload", activity.pageNavigator.currentPageName());
		View page = view(R.id.pageDownloadList);
		assertTrue(shows(page, "异界食堂的料理人"));
		assertTrue(shows(page, "等待中"));
		TextView pause = view(R.id.downloadPause);
		click(pause);
		assertEquals("开始", pause.getText().toString());
		// Pausing is persisted under downData_paused and cancels the notification.
		assertTrue(prefs().getBoolean("downData_paused", false));
		assertEquals(0, shadowOf(nm).size());
		serverBack();
		click(pause);
		assertEquals("暂停", pause.getText().toString());
		waitReady(1003, 301);
		waitReady(1003, 302);
		waitFor("progress text hidden", () -> !shows(page, "等待中") && !shows(page, "%"));
		// On the download page a book's row has the book id as its view id.
		page.findViewById(1003).performLongClick();
		assertTrue(activity.downloadPage.longPressPopup.isShowing());
		click(activity.downloadPage.longPressPopup.getContentView().findViewById(R.id.bookshelfLongpressPopupDeleteCover));
		assertFalse(shows(page, "异界食堂的料理人"));
		assertFalse(activity.storage.downloadData.has("1003"));
		assertFalse(new File(activity.storage.rootPath + "1003/301").exists());
	}

	@Test
	public void failedDownloadsResumeAfterRestart() throws Exception {
		openBook(1002);
		server.stop();
		click(card(201).findViewWithTag("dd"));
		confirmDownload();
		// The wait is on the saved preference, since the restarted activity below reads the
		// download data back from there.
		waitFor("failure saved", () -> new JSONObject(prefs().getString("downData", "{}"))
				.getJSONObject("1002").getJSONObject("vols").getJSONObject("201").getInt("status") == 0);
		serverBack();
		restartApp();
		// The failed volume completes after the restart with no user action.
		waitReady(1002, 201);
		assertTrue(new File(activity.storage.rootPath + "1002/201/2011.txt").isFile());
	}

	@Test
	public void downloadDetailShowsVolumesDeletesCheckedOnesAndOpensTheBook() throws Exception {
		openBook(1004);
		click(view(R.id.bookMenuBu));
		click(view(R.id.bookMenuCacheAll));
		confirmDownload();
		waitReady(1004, 401);
		waitReady(1004, 402);
		click(view(R.id.bookMenuCacheManage));
		idleFor(1000);
		assertEquals("Pdownload", activity.pageNavigator.currentPageName());
		// Opens the book's detail page with a touch sequence on its row.
		tap(view(R.id.pageDownloadList).findViewById(1004));
		assertEquals("PdownloadDetail", activity.pageNavigator.currentPageName());
		ViewGroup list = view(R.id.downloadDetailList);
		assertTrue(shows(list, "第一卷 借书卡"));
		assertTrue(shows(list, "第二卷 还书日"));
		assertTrue(shows(list, "MB 已完成"));
		click(view(R.id.downloadDetailEdit));
		// Delete stays disabled until a row is checked.
		assertFalse(view(R.id.downloadDetailEditMenuDelete).isEnabled());
		// Detail rows take positional ids from 1, so id 1 is volume 401's row, as the next
		// assertion confirms.
		View row401 = list.findViewById(1);
		assertTrue(shows(row401, "第一卷 借书卡"));
		click(row401);
		click(view(R.id.downloadDetailEditMenuDelete));
		assertFalse(shows(list, "第一卷 借书卡"));
		assertTrue(shows(list, "第二卷 还书日"));
		// The deleted volume's entry is gone while the book and volume 402 remain, on disk too.
		assertFalse(vol(1004, 401).has("status"));
		assertFalse(new File(activity.storage.rootPath + "1004/401").exists());
		assertTrue(new File(activity.storage.rootPath + "1004/402").exists());
		click(view(R.id.downloadDetailView));
		waitFor("book opened", () -> "Pbook".equals(activity.pageNavigator.currentPageName())
				&& card(402) != null && "已缓存".equals(cardState(402)));
		// The deleted volume can be downloaded again from its card.
		assertEquals(View.VISIBLE, card(401).findViewWithTag("dd").getVisibility());
	}

	@Test
	public void runningVolumeDeletedOnTheDetailPageLetsTheNextDownloadStart() throws Exception {
		// Volume 101 hangs mid-download; deleting it must free the running slot, or the later
		// download of 102 would stay queued behind it.
		openBook(1001);
		serverHangs();
		click(card(101).findViewWithTag("dd"));
		confirmDownload();
		click(view(R.id.bookMenuCacheManage));
		idleFor(1000);
		tap(view(R.id.pageDownloadList).findViewById(1001));
		click(view(R.id.downloadDetailEdit));
		click(view(R.id.downloadDetailList).findViewById(1));
		click(view(R.id.downloadDetailEditMenuDelete));
		idleFor(1000);
		// With its only volume deleted, the book entry itself is removed.
		assertFalse(activity.storage.downloadData.has("1001"));
		serverBack();
		openBook(1001);
		click(card(102).findViewWithTag("dd"));
		confirmDownload();
		waitReady(1001, 102);
	}

	@Test
	public void deletingBooksDropsAllTheirQueuedVolumesAndStartsTheNext() throws Exception {
		// Favourited books open from their saved data while the server hangs.
		for (long bid : new long[] {1004, 1001}) {
			openBook(bid);
			click(view(R.id.bookFavBu));
		}
		openBook(1003);
		serverHangs();
		// The queue is built in order: all of 1003, then all of 1004, then 1001's volume 101.
		cacheAll();
		openBook(1004);
		cacheAll();
		openBook(1001);
		click(card(101).findViewWithTag("dd"));
		confirmDownload();
		click(view(R.id.bookMenuCacheManage));
		idleFor(1000);
		// 1004 only waits in the queue; 1003's first volume is running.
		for (int bid : new int[] {1004, 1003}) {
			// Deleting both books from the download page leaves only 1001's volume, which must
			// start once the server returns.
			view(R.id.pageDownloadList).findViewById(bid).performLongClick();
			click(activity.downloadPage.longPressPopup.getContentView().findViewById(R.id.bookshelfLongpressPopupDeleteCover));
		}
		serverBack();
		waitReady(1001, 101);
	}

	@Test
	public void unfavouritingWithCacheDeletionDropsItsDownloadsAndStartsTheNext() throws Exception {
		for (long bid : new long[] {1001, 1003}) {
			openBook(bid);
			click(view(R.id.bookFavBu));
		}
		serverHangs();
		cacheAll();
		openBook(1001);
		click(card(101).findViewWithTag("dd"));
		confirmDownload();
		// 1003's first volume is running, its second and 1001's wait.
		openBook(1003);
		// With deleteCacheOnUnfavorite seeded true, confirming the removal drops the book's
		// downloads, including the running one.
		click(view(R.id.bookFavBu));
		click(activity.bookController.removeFavPopup.getContentView().findViewById(R.id.bookRemoveFavOk));
		assertFalse(new JSONObject(prefs().getString("downData", "{}")).has("1003"));
		serverBack();
		waitReady(1001, 101);
	}

	@Test
	public void logoutThatClearsLocalDataLetsNewDownloadsStart() throws Exception {
		click(view(R.id.pageBookshelfUser));
		((EditText) view(R.id.loginUser)).setText("reader");
		((EditText) view(R.id.loginPass)).setText("reader1");
		click(view(R.id.loginBu));
		// Waits until login has been saved to preferences.
		waitFor("login", () -> prefs().getBoolean("logined", false));
		openBook(1003);
		serverHangs();
		// 1003's volumes are queued against the hanging server before logging out.
		cacheAll();
		back();
		click(view(R.id.pageBookshelfUser));
		idleFor(1000);
		click(view(R.id.myProfile));
		idleFor(1000);
		click(view(R.id.profileLogoutBu));
		View popup = activity.profileController.popupWindow.getContentView();
		// Checking logoutClear before confirming makes logout clear local data, download data
		// included.
		click(popup.findViewById(R.id.logoutClear));
		click(popup.findViewById(R.id.logoutOk));
		idleFor(1000);
		assertFalse(activity.storage.downloadData.has("1003"));
		serverBack();
		openBook(1001);
		click(card(101).findViewWithTag("dd"));
		confirmDownload();
		waitReady(1001, 101);
	}

	@Test
	public void volumeSavedWithoutItsSizeGetsAFullRowThatCanBeDeleted() throws Exception {
		// No download runs here: the rows come entirely from the data seeded in beforeLaunch.
		click(view(R.id.pageBookshelfMenuDownload));
		idleFor(1000);
		tap(view(R.id.pageDownloadList).findViewById(1004));
		ViewGroup list = view(R.id.downloadDetailList);
		assertTrue(shows(list, "第一卷 借书卡"));
		assertTrue(shows(list, "第二卷 还书日"));
		click(view(R.id.downloadDetailEdit));
		// Row id 2 is volume 402, the one saved without a total.
		click(list.findViewById(2));
		click(view(R.id.downloadDetailEditMenuDelete));
		assertTrue(shows(list, "第一卷 借书卡"));
		assertFalse(shows(list, "第二卷 还书日"));
		assertFalse(vol(1004, 402).has("status"));
	}

	@Test
	public void downloadedVolumeIsReadWithTheServerGone() throws Exception {
		openBook(1001);
		click(card(101).findViewWithTag("dd"));
		confirmDownload();
		waitReady(1001, 101);
		// The server is down before the restart, so the chapter must come from disk.
		server.stop();
		restartApp();
		openBook(1001);
		assertEquals("已缓存", cardState(101));
		click(view(R.id.bookReadBu));
		waitFor("chapter text", () -> shows(activity.getWindow().getDecorView(), "少年把星图摊在膝上"));
		// readerLocal is expected visible for a chapter read from the download.
		assertEquals(View.VISIBLE, view(R.id.readerLocal).getVisibility());
	}
}
