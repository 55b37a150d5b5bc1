/*
 * Seeds the shelf in shared preferences through the app's BookshelfStore, then restarts the
 * activity so the app loads that shelf, and checks what follows. That covers shelf rows and
 * covers, the update check's red dot, notification and auto-cache (which depend on Wi-Fi and the
 * newNotice setting), filling in a bare favourite, account sync after login and on pull, the
 * expired-login toast, tap and long-press actions, and the account entry. Seeding must come before
 * relaunch(), because relaunch() replaces the controller and activity that every later lookup
 * uses. Cover views are told apart by the Long book id in their tag.
 */
package com.elridex.lkbunko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elridex.lib.BookshelfStore;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.net.URL;
import java.util.Arrays;

import java.util.ArrayList;
import java.util.List;

/** The shelf jobs J10-J15, driven from the started app against the stub server. */
public class ShelfJobsTest extends AppTestBase {

	/** A shelf book's "u" newer than any update on the server: the update check finds nothing. */
	private static final long UP_TO_DATE = 1L << 60;

	/** Puts a book on the shelf through the app's store, as the detail page's favourite does. */
	protected void shelve(long id, String name, long u) {
		// The store works on the same preferences the app reads, so a book added here shows up
		// once the app starts again.
		BookshelfStore store = new BookshelfStore(prefs(), prefs().edit());
		// The cover URL is built from the server root and the book id. The values "第2卷" and "2"
		// come back joined in the shelf text that the first test checks.
		store.addBook(id, server.root() + "img/cover/" + id + ".png!min250", name, "第2卷", "2", u);
	}

	/** Closes the started app and starts it again, as a user does after the shelf changed. */
	protected void relaunch() {
		// The old activity goes through pause, stop and destroy before the new one is built and
		// set up.
		controller.pause().stop().destroy();
		controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	private ViewGroup shelf() {
		return view(R.id.pageBookshelfList);
	}

	/** The shelf's cover views, each tagged with its book id. */
	private List<ImageView> covers() {
		List<ImageView> l = new ArrayList<>();
		for (int i = 0; i < shelf().getChildCount(); i++) {
			View v = shelf().getChildAt(i);
			// Only an ImageView tagged with a Long counts as a cover, so other images on the shelf
			// are skipped.
			if (v instanceof ImageView && v.getTag() instanceof Long) {
				l.add((ImageView) v);
			}
		}
		return l;
	}

	/**
	 * Unlike the helper in SearchJobsTest, this one takes a group and looks only at its children,
	 * so the root itself is never added.
	 */
	private List<String> texts(ViewGroup g, List<String> into) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof TextView) {
				into.add(((TextView) v).getText().toString());
			} else if (v instanceof ViewGroup) {
				texts((ViewGroup) v, into);
			}
		}
		return into;
	}

	@Test
	public void shelfShowsBooksWithTheirCoversAndRefreshesOnReturn() throws Exception {
		shelve(1003, "异界食堂的料理人", UP_TO_DATE);
		relaunch();
		List<String> t = texts(shelf(), new ArrayList<>());
		// The list's toString is the failure message, so a failed check shows every text that was
		// on the shelf.
		assertTrue(t.toString(), t.contains("异界食堂的料理人") && t.contains("未读/第2卷-2"));
		// Favourite another book on its detail page, then come back to the shelf.
		activity.bookController.openBook(1001, true);
		waitFor("detail", () -> "星海的见习魔导士".equals(((TextView) view(R.id.bookTitle)).getText().toString()));
		click(view(R.id.bookFavBu));
		back();
		assertTrue(texts(shelf(), new ArrayList<>()).contains("星海的见习魔导士"));
		assertEquals(2, covers().size());
		// Cover images load after the row appears, so both drawables are polled until they are
		// set.
		waitFor("covers", () -> covers().get(0).getDrawable() != null && covers().get(1).getDrawable() != null);
	}

	private View dot(long id) {
		// The red dot uses the book id, cast to int, as its view id, which a small id such as 1001
		// fits.
		return shelf().findViewById((int) id);
	}

	@Test
	public void updatedShelfBookGetsRedDotNotificationAndAutoCacheOnWifi() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network and mounted external storage are both set up before the
		// relaunch, so the startup update check sees them.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A "u" of 0 is older than any update on the server, so the check flags the book.
		shelve(1001, "星海的见习魔导士", 0);
		relaunch();
		waitFor("red dot", () -> dot(1001).getVisibility() == View.VISIBLE);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("星海的见习魔导士已更新~", shadowOf(nm).getNotification(activity.shelfController.downloadNotificationId).tickerText);
		JSONObject vols = activity.storage.downloadData.getJSONObject("1001").getJSONObject("vols");
		// Volumes 101 and 102 were cached without the user asking.
		assertTrue(vols.has("101") && vols.has("102"));
		// The book's "u" now holds the server's update time, so the next check will not flag it
		// again.
		assertEquals(1700000400000L, activity.bookshelfStore.getBookshelf().getJSONObject(0).getLong("u"));
	}

	@Test
	public void updateOnMobileDataIsMarkedButNotCachedOrNotifiedWhenOff() throws Exception {
		// Notifications are turned off, and no Wi-Fi is set up here, unlike the test above.
		prefs().edit().putBoolean("newNotice", false).commit();
		shelve(1001, "星海的见习魔导士", 0);
		relaunch();
		waitFor("red dot", () -> dot(1001).getVisibility() == View.VISIBLE);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(activity.shelfController.downloadNotificationId));
		assertFalse(activity.storage.downloadData.has("1001"));
		// The new volume ids are still recorded in "narr" for the book, although nothing was
		// cached.
		assertEquals("[101,102]", activity.bookshelfStore.getBookshelf().getJSONObject(0).getJSONArray("narr").toString());
	}

	@Test
	public void favouritedBookWithoutDataIsFilledIn() throws Exception {
		// As the account sync adds a favourite: its list entry only, marked "faved".
		new BookshelfStore(prefs(), prefs().edit()).addBookFull(1002, server.root() + "img/cover/1002.png!min250",
				"放学后的天文部", "第2卷", "2", UP_TO_DATE, 1, false);
		relaunch();
		// The faved marker is cleared once the data has been fetched, and getFavedBookId then
		// returns -1.
		waitFor("book data", () -> activity.bookshelfStore.getFavedBookId() == -1);
		String dir = activity.storage.rootPath + "1002/";
		// The book's index file must hold "vols", the cover must be saved with some content, and
		// the stored entry must have lost its "faved" key.
		assertTrue(new JSONObject(new String(Files.readAllBytes(new File(dir + "index").toPath()), "UTF-8")).has("vols"));
		waitFor("cover saved", () -> new File(dir + "cover.jpg").length() > 0);
		assertFalse(new JSONArray(prefs().getString("pageBookshelfJson", "")).getJSONObject(0).has("faved"));
	}

	/** Logs in as a user does: the shelf's user name, then the login form. */
	private void login() throws Exception {
		click(view(R.id.pageBookshelfUser));
		((EditText) view(R.id.loginUser)).setText("reader");
		((EditText) view(R.id.loginPass)).setText("reader1");
		click(view(R.id.loginBu));
		// Polls the saved login flag, then gives the work that follows login a second to run.
		waitFor("login", () -> prefs().getBoolean("logined", false));
		idleFor(1000);
	}

	/** Calls the server as the logged-in user would from another device. */
	private JSONObject fav(String... lines) throws Exception {
		// The body carries the stored user id and token, the given shelf lines and an empty rlist.
		// With no lines given, the call just reads back the account's list.
		JSONObject q = new JSONObject().put("uid", prefs().getInt("userId", 0)).put("token", prefs().getString("token", ""))
				.put("list", new JSONArray(Arrays.asList(lines))).put("rlist", new JSONArray());
		HttpURLConnection c = (HttpURLConnection) new URL(server.root() + "api/fav").openConnection();
		// setDoOutput turns the request into a POST with this JSON as its body, and the reply is
		// read back as JSON.
		c.setDoOutput(true);
		c.getOutputStream().write(q.toString().getBytes("UTF-8"));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** Pulls the shelf down with a finger. */
	private void pull() throws Exception {
		View v = view(R.id.PbookshelfSRL);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		// Twenty moves drag the finger from y 120 to 880 in 40 px steps, each stamped with t plus
		// its y, and the finger lifts at 900. That is far enough to start the refresh asserted
		// below.
		for (int y = 120; y <= 900; y += 40) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 200, 900, 0));
		idleFor(1000);
		assertTrue(((SwipeRefreshLayout) v).isRefreshing());
		// The spinner tells the app when its animation ends on a drawn frame; Robolectric draws none.
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View spinner = ((ViewGroup) v).getChildAt(i);
			if (spinner instanceof ImageView) {
				// onAnimationEnd is not public, so reflection opens it and calls it on each
				// ImageView child of the layout.
				Method end = View.class.getDeclaredMethod("onAnimationEnd");
				end.setAccessible(true);
				end.invoke(spinner);
			}
		}
		idle();
	}

	@Test
	public void shelfSyncsWithTheAccountAfterLoginAndOnPull() throws Exception {
		shelve(1001, "星海的见习魔导士", UP_TO_DATE);
		relaunch();
		login();
		// The account's favourite (seeded on the server) comes down with its progress; the shelf goes up.
		waitFor("account's book", () -> texts(shelf(), new ArrayList<>()).contains("第1卷-1/第2卷-2"));
		waitFor("shelf uploaded", () -> fav().getJSONArray("data").toString().contains("1001"));
		waitFor("sync done", () -> !activity.shelfController.refreshLayout.isRefreshing());
		// The account's book is fetched on its own thread; its reload would stop the pull's spinner below.
		waitFor("account's book data", () -> activity.bookshelfStore.getFavedBookId() == -1);
		cover(1001).performLongClick();
		idle();
		click(activity.shelfController.longPressPopup.getContentView().findViewById(R.id.bookshelfLongpressPopupDeleteCover));
		// The removal is synced at once; the book below is added elsewhere only after that sync.
		waitFor("removal synced", () -> !activity.shelfController.refreshLayout.isRefreshing());
		// The line lists book 1005 with its volume and progress fields. It is sent only after the
		// removal sync, so the server's list is not overwritten by that sync.
		fav("1005,501,5011,第1卷,1,1,0.0");
		idleFor(1000);
		// A book added elsewhere stays off the shelf until a pull, even after a second of waiting.
		assertFalse(texts(shelf(), new ArrayList<>()).contains("雨夜侦探事务所"));
		pull();
		waitFor("book added elsewhere", () -> texts(shelf(), new ArrayList<>()).contains("雨夜侦探事务所"));
		assertEquals(2, covers().size());
		// The server acknowledged the removal: the next sync sends no rlist.
		assertEquals(0, activity.bookshelfStore.getRemovedIds().length());
	}

	@Test
	public void expiredLoginIsToldOnSync() throws Exception {
		// A logged-in state with the token "stale" makes the startup sync fail as expired. The
		// local shelf still shows its one book.
		prefs().edit().putBoolean("logined", true).putInt("userId", 1).putString("token", "stale").commit();
		shelve(1001, "星海的见习魔导士", UP_TO_DATE);
		relaunch();
		waitFor("toast", () -> "登录状态已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, covers().size());
	}

	private void back() {
		// Waiting before the key as well lets any running page animation finish first.
		idleFor(1000);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleFor(1000);
	}

	private void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	private ImageView cover(long id) {
		for (ImageView c : covers()) {
			// The Long tag is unboxed and compared with the id. A missing book gives null, which
			// the caller then uses directly.
			if ((Long) c.getTag() == id) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void shelfBookOpensOnTapAndLongPressDeletesOrShowsDetail() throws Exception {
		shelve(1001, "星海的见习魔导士", UP_TO_DATE);
		shelve(1003, "异界食堂的料理人", UP_TO_DATE);
		relaunch();
		tap(cover(1003));
		waitFor("detail", () -> "异界食堂的料理人".equals(((TextView) view(R.id.bookTitle)).getText().toString()));
		assertEquals("Pbook", activity.pageNavigator.currentPageName());
		back();
		assertEquals("Pmain", activity.pageNavigator.currentPageName());

		// A long press opens the popup. Its delete option must close the popup, remove the cover
		// and take the book out of the store.
		cover(1003).performLongClick();
		idle();
		PopupWindow popup = activity.shelfController.longPressPopup;
		assertTrue(popup.isShowing());
		click(popup.getContentView().findViewById(R.id.bookshelfLongpressPopupDeleteCover));
		assertFalse(popup.isShowing());
		assertEquals(1, covers().size());
		assertEquals(-1, activity.bookshelfStore.findBookIndex(1003));

		cover(1001).performLongClick();
		idle();
		// The same popup object is reused for the other book. Its detail option opens the book
		// page and closes the popup.
		click(popup.getContentView().findViewById(R.id.bookshelfLongpressPopupDetailCover));
		waitFor("detail", () -> "星海的见习魔导士".equals(((TextView) view(R.id.bookTitle)).getText().toString()));
		assertFalse(popup.isShowing());
	}

	@Test
	public void accountEntryLogsInThenOpensTheAccountPage() throws Exception {
		// While logged out, the user entry opens the login page. After login it shows the account
		// name, the avatar is saved, and the same entry opens the My page.
		click(view(R.id.pageBookshelfUser));
		assertEquals("Plogin", activity.pageNavigator.currentPageName());
		back();
		login();
		assertEquals("读者甲", ((TextView) view(R.id.pageBookshelfUser)).getText().toString());
		waitFor("avatar saved", () -> new File(activity.storage.rootPath + "avatar.jpg").isFile());
		click(view(R.id.pageBookshelfUser));
		assertEquals("Pmy", activity.pageNavigator.currentPageName());
	}
}
