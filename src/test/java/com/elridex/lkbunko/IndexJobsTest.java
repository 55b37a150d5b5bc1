/*
 * Checks the index page the app shows at start. Its content comes from the stub server and is
 * written to a cache file on external storage. When every request fails, the page falls back to
 * the cached copy, or to the built-in page if there is no cache. The tests also cover pull to
 * refresh and which page each index link opens. Tests whose names start with offline get an
 * unreachable server address; offlineWithCache ones also get a cache file written before launch.
 */
package com.elridex.lkbunko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/** J08 the index page (cache, built-in data, server, pull to refresh), J09 opening things from it. */
public class IndexJobsTest extends UiTestBase {
	/**
	 * A minimal cached index: one group holding book 1004. Its group and book titles appear in
	 * neither the server's page nor the built-in one, so a test can tell which source is shown.
	 */
	private static final String CACHED = "{\"update\":5,\"feature\":{\"_id\":2,\"type\":2,\"img\":\"x\"},\"group\":[{\"title\":\"缓存组\",\"more\":0,"
			+ "\"pos\":{\"x\":16,\"y\":0},\"list\":[{\"_id\":1004,\"type\":1,\"title\":\"图书委员与猫\",\"img\":\"x\",\"pos\":{\"x\":16,\"y\":40,\"w\":100,\"h\":150}}]}]}";

	@Rule
	public TestName name = new TestName();

	private File cacheFile() {
		return new File(Environment.getExternalStorageDirectory(), "lkbunko/ic");
	}

	@Override
	protected void beforeLaunch() throws Exception {
		// Keeps the base class's own setup before adding per-test state.
		super.beforeLaunch();
		if (name.getMethodName().startsWith("offline")) {
			// Nothing listens on port 1: every request fails.
			prefs().edit().putString("serverUrl", "http://localhost:1/").commit();
		}
		if (name.getMethodName().startsWith("offlineWithCache")) {
			cacheFile().getParentFile().mkdirs();
			// try-with-resources closes the writer, so the whole text is on disk before the app
			// reads it.
			try (FileWriter w = new FileWriter(cacheFile())) {
				w.write(CACHED);
			}
		}
	}

	private RelativeLayout index() {
		return activity.indexController.contentLayout;
	}

	@Test
	public void indexShowsTheServersPageAndCachesIt() throws Exception {
		// Waits for the server's index, whose titles replace the built-in ones.
		waitFor("the server's index", () -> showsText(index(), "异界食堂的料理人"));
		assertTrue(showsText(index(), "最近更新"));
		assertTrue(showsText(index(), "新人入坑推荐"));
		assertFalse("the built-in page is replaced", showsText(index(), "落第骑士英雄谭"));
		String cached = new String(Files.readAllBytes(cacheFile().toPath()), "UTF-8");
		assertTrue(cached.contains("异界食堂的料理人"));
		assertFalse(((SwipeRefreshLayout) view(R.id.PindexSRL)).isRefreshing());

		// Pull to refresh: the page asks the server again and stops the spinner on its answer.
		View srl = view(R.id.PindexSRL);
		int[] at = new int[2];
		srl.getLocationInWindow(at);
		float x = at[0] + srl.getWidth() / 2f;
		// Drags down the layout's middle in window coordinates, from 20 px below its top to 80% of
		// its height, far enough to start refreshing.
		drag(x, at[1] + 20, x, at[1] + srl.getHeight() * 0.8f);
		assertTrue(((SwipeRefreshLayout) srl).isRefreshing());
		// The spinner asks for the refresh when its view's animation ends, which Robolectric never
		// reports (it plays view animations without drawing): it is reported here.
		for (int i = 0; i < ((SwipeRefreshLayout) srl).getChildCount(); i++) {
			View c = ((SwipeRefreshLayout) srl).getChildAt(i);
			// The spinner child is found by its class's simple name and its onAnimationEnd is
			// invoked by reflection.
			if (c.getClass().getSimpleName().equals("CircleImageView")) {
				ReflectionHelpers.callInstanceMethod(c, "onAnimationEnd");
			}
		}
		// The spinner stops only once the server's answer has arrived.
		waitFor("the refreshed index", () -> !((SwipeRefreshLayout) srl).isRefreshing());
		assertTrue(showsText(index(), "异界食堂的料理人"));
	}

	@Test
	public void offlineWithCacheShowsTheCachedPage() throws Exception {
		assertTrue(showsText(index(), "缓存组"));
		assertTrue(showsText(index(), "图书委员与猫"));
		// A failed request shows a toast, and the cached page stays in place after it.
		waitFor("the failure message", () -> "网络请求失败，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(showsText(index(), "缓存组"));
		assertFalse(((SwipeRefreshLayout) view(R.id.PindexSRL)).isRefreshing());
	}

	@Test
	public void offlineWithoutCacheShowsTheBuiltInPage() throws Exception {
		assertTrue(showsText(index(), "落第骑士英雄谭"));
		assertTrue(showsText(index(), "专题推荐"));
		waitFor("the failure message", () -> "网络请求失败，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(showsText(index(), "落第骑士英雄谭"));
	}

	@Test
	public void tappingAnIndexBookOpensItsDetailPage() throws Exception {
		openFromIndex(1003);
		assertEquals("Pbook", page());
		waitFor("book 1003's detail", () -> "异界食堂的料理人".equals(((TextView) view(R.id.bookTitle)).getText().toString()));
	}

	@Test
	public void bookListsBannerAndMoreOpenTheirLists() throws Exception {
		TextView listTitle = view(R.id.listTitle);
		// A book list item (type 2).
		openFromIndex(2);
		assertEquals("Plist", page());
		waitFor("book list 2", () -> "校园日常精选".equals(listTitle.getText().toString()));
		click(view(R.id.listBackBu));
		settle();

		// The banner: the first book list.
		tap(activity.indexController.featureImage);
		settle();
		assertEquals("Plist", page());
		waitFor("book list 1", () -> "新人入坑推荐".equals(listTitle.getText().toString()));
		click(view(R.id.listBackBu));
		settle();

		// "更多" of the latest books, then of the special lists.
		click(more(0));
		settle();
		assertEquals("Plist", page());
		assertEquals("最近更新", listTitle.getText().toString());
		click(view(R.id.listBackBu));
		settle();
		click(more(1));
		settle();
		assertEquals("Pspeical", page());
	}

	/** The n-th "更多" link of the index page. */
	private TextView more(int n) {
		for (int i = 0; i < index().getChildCount(); i++) {
			View c = index().getChildAt(i);
			// n-- runs only when both earlier checks match, so it counts down over 更多 links alone
			// and n = 0 returns the first. The error then shows n less the links seen; for
			// example, n = 3 with two links reports 1.
			if (c instanceof TextView && "更多".equals(((TextView) c).getText().toString()) && n-- == 0) {
				return (TextView) c;
			}
		}
		throw new AssertionError("no 更多 link " + n);
	}
}
