/*
 * Tests the book list page against the stub server's seed, which has 31 books. It covers paging on
 * scroll, keeping covers near the screen, the sort menu, lists nested over book pages, and errors
 * from the server or a stopped server. It also covers the long-press menu, the reading history and
 * the special topics. Lists are read as texts, and covers are found by book id or by their margins
 * on the grid. Tests that stop the server check that a failed first load leaves the previous page
 * on top.
 */
package com.elridex.lkbunko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elridex.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** J19-J22: the book list page, its long-press menu, the reading history and the special topics. */
public class BookListJobsTest extends BookJobsBase {

	@Test
	public void latestListShowsFirstPageThenNextPageOnScrollAndOpensBook() throws Exception {
		click(view(R.id.pageSearchIcon1));
		onPage("Plist");
		waitForList("异界食堂的料理人");
		assertEquals("最近更新", text(R.id.listTitle));
		// The seed has 31 books and a page holds 30: the newest first, the last one on page 2.
		assertTrue(listTexts().contains("短篇集25"));
		assertFalse(listTexts().contains("短篇集26"));
		assertFalse(listTexts().contains("没有更多内容啦~"));

		// Scrolling far past the end triggers the next page; the footer text appears only once the
		// last page is in.
		activity.listController.scrollView.scrollTo(0, 100000);
		waitForList("短篇集26");
		waitForList("没有更多内容啦~");
		// Only the covers near the screen are kept: back at the top, the first ones are there again.
		activity.listController.scrollView.scrollTo(0, 0);
		// Cover 1003 is on page 1, so after the scroll back it can be tapped.
		tap(view(R.id.pageListList).findViewById(1003));
		onPage("Pbook");
		waitFor("book title", () -> "异界食堂的料理人".equals(text(R.id.bookTitle)));
	}

	/** Cover views on the grid, top row first, left to right. */
	private List<View> covers() {
		List<View> out = new ArrayList<>();
		ViewGroup grid = view(R.id.pageListList);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Covers are ImageViews with a positive id, the book id; other children of the grid
			// are left out.
			if (grid.getChildAt(i) instanceof ImageView && grid.getChildAt(i).getId() > 0) {
				out.add(grid.getChildAt(i));
			}
		}
		// Sorted by top, then left margin, because the grid places covers by their margins and
		// child order need not match.
		out.sort(Comparator.comparingInt((View v) -> ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin)
				.thenComparingInt(v -> ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).leftMargin));
		return out;
	}

	@Test
	public void coversNearTheScreenStayAfterScrollingUpAndDownAgain() throws Exception {
		click(view(R.id.pageSearchIcon1));
		onPage("Plist");
		waitForList("异界食堂的料理人");
		activity.listController.scrollView.scrollTo(0, 100000);
		waitForList("短篇集26");
		activity.listController.scrollView.scrollTo(0, 0);
		idle();
		List<View> top = covers();
		// Twelve covers are kept around the top; covers 0 and 3 lie one row apart, so a row holds
		// three and their margin difference is the row height.
		assertEquals(12, top.size());
		int row = ((ViewGroup.MarginLayoutParams) top.get(3).getLayoutParams()).topMargin
				- ((ViewGroup.MarginLayoutParams) top.get(0).getLayoutParams()).topMargin;
		// Down by one row plus a pixel: the first row leaves the screen, and covers 3 to 11 must
		// still be attached to the grid.
		activity.listController.scrollView.scrollTo(0, row + 1);
		idle();
		ViewGroup grid = view(R.id.pageListList);
		for (View cover : top.subList(3, 12)) {
			assertTrue("cover " + cover.getId(), cover.getParent() == grid);
		}
	}

	@Test
	public void sortMenuReloadsTheListLatestOrHottestFirst() throws Exception {
		// The keyword is set first, since openList("search", 0) searches with it.
		activity.listController.keyword = "短篇集";
		activity.listController.openList("search", 0);
		onPage("Plist");
		waitForList("短篇集01");
		TextView sort = view(R.id.listMenuTitle);
		assertEquals(View.VISIBLE, sort.getVisibility());
		// The default order puts 短篇集26 first; "最新" puts 短篇集01 first, and "最热" 短篇集26 again.
		assertEquals("短篇集26", listTexts().get(0));

		click(sort);
		assertEquals(View.VISIBLE, view(R.id.listMenuGroup).getVisibility());
		click(view(R.id.listMenuNew));
		waitFor("latest first", () -> !listTexts().isEmpty() && "短篇集01".equals(listTexts().get(0)));
		assertEquals("最新", sort.getText().toString());
		assertEquals(View.GONE, view(R.id.listMenuGroup).getVisibility());

		click(sort);
		click(view(R.id.listMenuHot));
		waitFor("hottest first", () -> !listTexts().isEmpty() && "短篇集26".equals(listTexts().get(0)));
		assertEquals("最热", sort.getText().toString());
	}

	@Test
	public void nestedListKeepsTheOuterListAndItsPagingOnBack() throws Exception {
		click(view(R.id.pageSearchIcon1));
		onPage("Plist");
		waitForList("星海的见习魔导士");
		tap(view(R.id.pageListList).findViewById(1001));
		onPage("Pbook");
		// The page is built (and the book's category set) only once its data came.
		waitFor("recommendations", () -> activity.bookController.bookId == 1001 && view(R.id.bookOsusumeMore).isShown());
		// "More like this": the list of the book's first category, over the book, over the first list.
		click(view(R.id.bookOsusumeMore));
		onPage("Plist");
		waitFor("category list", () -> listTexts().contains("星海的见习魔导士") && !listTexts().contains("异界食堂的料理人"));

		back();
		onPage("Pbook");
		back();
		onPage("Plist");
		// The outer list comes back with its own title and can still load its second page.
		waitForList("异界食堂的料理人");
		assertEquals("最近更新", text(R.id.listTitle));
		activity.listController.scrollView.scrollTo(0, 100000);
		waitForList("短篇集26");
	}

	@Test
	public void listErrorsToastAndAFailedFirstLoadLeavesTheListOrTopicsPage() throws Exception {
		// Booklist 99 is not in the seed: the server answers 404, shown as a toast while the list
		// page opens.
		activity.listController.openList("booklist", 99);
		onPage("Plist");
		waitFor("server error toast", () -> "服务器错误\nError: 404".equals(ShadowToast.getTextOfLatestToast()));

		back();
		onPage("Pmain");
		// With the server down, tabs 2 and 4 fail on their first load and the app stays on Pmain.
		server.stop();
		click(view(R.id.pageSearchIcon2));
		waitFor("network error toast", () -> "网络请求失败，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		onPage("Pmain");
		// Cleared so that the next wait sees a new toast, not the one left from tab 2.
		ShadowToast.reset();
		click(view(R.id.pageSearchIcon4));
		waitFor("network error toast", () -> "网络请求失败，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		onPage("Pmain");
	}

	@Test
	public void longPressFavouritesABookOrQueuesAllItsVolumes() throws Exception {
		click(view(R.id.pageSearchIcon1));
		onPage("Plist");
		waitForList("放学后的天文部");
		BookListPage list = activity.listController;

		// A long press on the cover opens listPopup; its fav item adds the book to the shelf and
		// names it in the toast.
		view(R.id.pageListList).findViewById(1002).performLongClick();
		assertTrue(list.listPopup.isShowing());
		click(list.listPopup.getContentView().findViewById(R.id.listFav));
		waitFor("favourited", () -> !list.listPopup.isShowing());
		assertEquals("放学后的天文部\n已收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.bookshelfStore.findBookIndex(1002) != -1);

		view(R.id.pageListList).findViewById(1004).performLongClick();
		click(list.listPopup.getContentView().findViewById(R.id.listDown));
		waitFor("queued", () -> !list.listPopup.isShowing());
		assertEquals("图书委员与猫\n已加入下载", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.bookshelfStore.findBookIndex(1004) != -1);
		// Queuing downloads also puts the book on the shelf and records its two volumes under
		// "vols" for 1004 in downloadData.
		assertEquals(2, activity.storage.downloadData.getJSONObject("1004").getJSONObject("vols").length());
	}

	/** Opens a book from the list, lets it load (which records it in the history) and goes back to the list. */
	private void openBookAndBack(int id, String name) throws Exception {
		tap(view(R.id.pageListList).findViewById(id));
		onPage("Pbook");
		waitFor("book title", () -> name.equals(text(R.id.bookTitle)));
		back();
		onPage("Plist");
	}

	@Test
	public void historyListsOpenedBooksAndDeletesAndClears() throws Exception {
		click(view(R.id.pageSearchIcon1));
		onPage("Plist");
		waitForList("星海的见习魔导士");
		openBookAndBack(1001, "星海的见习魔导士");
		openBookAndBack(1003, "异界食堂的料理人");
		back();
		onPage("Pmain");

		click(view(R.id.pageBookshelfMenuHistory));
		onPage("Plist");
		waitFor("history", () -> listTexts().contains("星海的见习魔导士") && listTexts().contains("异界食堂的料理人"));
		// The book opened last is listed first.
		assertTrue("newest first", listTexts().indexOf("异界食堂的料理人") < listTexts().indexOf("星海的见习魔导士"));
		assertEquals("历史", text(R.id.listTitle));
		assertEquals(View.VISIBLE, view(R.id.clearHistory).getVisibility());

		BookListPage list = activity.listController;
		// In the history the long press shows longPressPopup instead, whose delete removes only
		// that entry.
		view(R.id.pageListList).findViewById(1001).performLongClick();
		assertTrue(list.longPressPopup.isShowing());
		click(list.longPressPopup.getContentView().findViewById(R.id.bookshelfLongpressPopupDeleteCover));
		waitFor("deleted", () -> !listTexts().contains("星海的见习魔导士"));
		assertTrue(listTexts().contains("异界食堂的料理人"));

		click(view(R.id.clearHistory));
		waitFor("cleared", () -> !listTexts().contains("异界食堂的料理人"));
		assertEquals(0, activity.historyStore.getPageHistory().length());
	}

	@Test
	public void historyIsRestoredAfterAListFromItsBookFailedAndWasOpenedAgain() throws Exception {
		click(view(R.id.pageSearchIcon1));
		onPage("Plist");
		waitForList("星海的见习魔导士");
		openBookAndBack(1001, "星海的见习魔导士");
		back();
		onPage("Pmain");
		click(view(R.id.pageBookshelfMenuHistory));
		onPage("Plist");
		waitForList("星海的见习魔导士");
		tap(view(R.id.pageListList).findViewById(1001));
		onPage("Pbook");
		waitFor("recommendations", () -> activity.bookController.bookId == 1001 && view(R.id.bookOsusumeMore).isShown());
		// The port is kept so that a new server takes the same address the app's setting points
		// at.
		int port = server.port();
		server.stop();
		click(view(R.id.bookOsusumeMore));
		waitFor("network error toast", () -> "网络请求失败，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		// The failed list leaves the book page on top.
		onPage("Pbook");
		// Assigned to server so that stopServer stops the new one.
		server = StubServer.start(port);
		click(view(R.id.bookOsusumeMore));
		onPage("Plist");
		waitForList("星海的见习魔导士");

		back();
		onPage("Pbook");
		// The history list under the book comes back with its title after the failed and retried
		// open.
		back();
		onPage("Plist");
		waitForList("星海的见习魔导士");
		assertEquals("历史", text(R.id.listTitle));
	}

	@Test
	public void specialTopicsListOpensABookList() throws Exception {
		click(view(R.id.pageSearchIcon4));
		onPage("Pspeical");
		// The topics grid is the special page's contentLayout, not a view found by id.
		View grid = activity.pageNavigator.specialPage.contentLayout;
		waitFor("topics", () -> texts(grid).contains("新人入坑推荐") && texts(grid).contains("校园日常精选"));

		// Topic views have small ids; id 2 opens the list titled 校园日常精选.
		tap(grid.findViewById(2));
		onPage("Plist");
		waitFor("book list", () -> listTexts().contains("放学后的天文部") && listTexts().contains("图书委员与猫"));
		assertEquals("校园日常精选", text(R.id.listTitle));
		// The texts hold four book titles plus the footer line, hence the minus one.
		assertEquals(4, listTexts().size() - 1);

		back();
		onPage("Pspeical");
		assertTrue(texts(grid).contains("新人入坑推荐"));
	}
}
