/*
 * Drives the search tab in the running app and checks that each route reaches the right list page:
 * category rows, the four shortcut icons, the keyword popup with its suggestions and history, and
 * the links on a book's detail page. Each route ends with a check on the list page's title and on
 * one book in its list. The helpers share the activity set up by AppTestBase. onPage waits until
 * the navigator names the page and has stopped animating, and back() waits out any animation
 * before sending the key, so every navigation step runs against a settled page.
 */
package com.elridex.lkbunko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The search tab jobs J16-J18, driven from the started app against the stub server. */
public class SearchJobsTest extends AppTestBase {

	/**
	 * Walks the tree depth first and appends the text of every TextView to into, then returns that
	 * same list. A view that is neither a TextView nor a group adds nothing. Callers pass a new
	 * list on every poll so that repeated polls do not pile up old texts.
	 */
	private static List<String> texts(View v, List<String> into) {
		if (v instanceof TextView) {
			into.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), into);
			}
		}
		return into;
	}

	/** A finger down and up on the spot, for the views that take touches. */
	private static void tap(View v) {
		// Both events share the down time t, and the up comes 50 ms later, so the gesture reads as
		// a short tap; idle() then runs the queued click work.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	private void searchTab() {
		click(view(R.id.topBarBu3));
		// Gives the tab switch a second to settle before tests look up the tab's views.
		idleFor(1000);
	}

	private void onPage(String name) throws Exception {
		// The name alone is not enough: it can already match while the page is still sliding in,
		// so the navigator must also report that no animation is running.
		waitFor("page " + name, () -> name.equals(activity.pageNavigator.currentPageName()) && !activity.pageNavigator.isAnimating());
	}

	private void back() throws Exception {
		// A back key sent mid-animation would hit a page that is still moving, so the key waits
		// until the transition has finished.
		waitFor("no animation", () -> !activity.pageNavigator.isAnimating());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Waits for the list page with this title to show this book. */
	private void listShows(String title, String book) throws Exception {
		onPage("Plist");
		// The title is checked at once, but the book is polled, because the list's rows arrive
		// after the page itself shows.
		assertEquals(title, ((TextView) view(R.id.listTitle)).getText().toString());
		waitFor(book + " listed", () -> texts(view(R.id.pageListList), new ArrayList<>()).contains(book));
	}

	@Test
	public void categoryOpensItsBookList() throws Exception {
		searchTab();
		// Finds the category row by the plain numeric id 7 inside the search list rather than by
		// an R.id.
		View school = ((ViewGroup) view(R.id.pageSearchList)).findViewById(7);
		tap(school);
		listShows("校园", "放学后的天文部");
		// The absent book shows that the list is filtered to the category, not the whole
		// catalogue.
		assertFalse(texts(view(R.id.pageListList), new ArrayList<>()).contains("星海的见习魔导士"));
	}

	@Test
	public void shortcutsOpenLatestPopularFinishedAndSpecial() throws Exception {
		searchTab();
		tap(view(R.id.pageSearchIcon1));
		listShows("最近更新", "星海的见习魔导士");
		back();
		onPage("Pmain");
		// The second shortcut is reached through its title view, so the title text must be
		// clickable as well as the icon.
		click(view(R.id.pageSearchIcon2Title));
		listShows("人气排行", "异界食堂的料理人");
		back();
		onPage("Pmain");
		tap(view(R.id.pageSearchIcon3));
		listShows("完结全本", "放学后的天文部");
		// A book that the latest list shows must be missing here, so this list is filtered too.
		assertFalse(texts(view(R.id.pageListList), new ArrayList<>()).contains("星海的见习魔导士"));
		back();
		onPage("Pmain");
		tap(view(R.id.pageSearchIcon4));
		// The special shortcut opens its own page, named exactly "Pspeical", instead of the shared
		// list page.
		onPage("Pspeical");
		waitFor("book lists", () -> texts(view(R.id.pageSpeicalList), new ArrayList<>()).contains("新人入坑推荐"));
	}

	private SearchPopup search() {
		return activity.searchController;
	}

	private List<String> rows() {
		return texts(search().suggestionList, new ArrayList<>());
	}

	@Test
	public void keywordSearchSuggestsListsAndKeepsHistory() throws Exception {
		searchTab();
		click(view(R.id.pageSearchSearchTap));
		assertTrue(search().popup.isShowing());
		search().searchBox.setText("天文");
		waitFor("suggestion", () -> rows().contains("放学后的天文部"));
		// This assumes each suggestion row is one TextView child, so a text's index in rows() is
		// also the child index in the list.
		click(search().suggestionList.getChildAt(rows().indexOf("放学后的天文部")));
		assertFalse(search().popup.isShowing());
		listShows("搜索：放学后的天文部", "放学后的天文部");
		back();
		onPage("Pmain");
		click(view(R.id.pageSearchSearchTap));
		// After one search, the history holds exactly that keyword, followed by the row that
		// clears the history.
		assertEquals(List.of("放学后的天文部", "清空搜索历史"), rows());
	}

	@Test
	public void blankKeywordIsRefusedAndHistoryClears() throws Exception {
		searchTab();
		click(view(R.id.pageSearchSearchTap));
		search().searchBox.setText("魔导");
		// Sends the keyboard's search action instead of pressing the popup button, covering the
		// second way to submit.
		search().searchBox.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		listShows("搜索：魔导", "星海的见习魔导士");
		back();
		onPage("Pmain");
		click(view(R.id.pageSearchSearchTap));
		EditText box = search().searchBox;
		box.setText("   ");
		click(popupView(R.id.searchPopupSearchBu));
		// A keyword of only spaces is refused: the popup stays open and no page change happens.
		assertTrue(search().popup.isShowing());
		assertEquals("Pmain", activity.pageNavigator.currentPageName());
		box.setText("");
		// An empty box shows the history rows, and the clear row empties the stored history and
		// hides the list.
		click(search().suggestionList.getChildAt(rows().indexOf("清空搜索历史")));
		assertEquals(0, activity.historyStore.getSearchHistory().length());
		assertEquals(View.GONE, search().suggestionList.getVisibility());
	}

	private View popupView(int id) {
		// The popup's views sit in its own content view, outside the activity's tree that view()
		// searches.
		return search().popup.getContentView().findViewById(id);
	}

	@Test
	public void sbNumberOpensTheBookWhoseNamesSearch() throws Exception {
		searchTab();
		click(view(R.id.pageSearchSearchTap));
		// A keyword of "sb" plus a number opens that book's detail page directly instead of a
		// result list.
		search().searchBox.setText("sb1001");
		click(popupView(R.id.searchPopupSearchBu));
		onPage("Pbook");
		waitFor("detail", () -> "白鸟".equals(((TextView) view(R.id.bookArtist)).getText().toString()));
		// The author, artist and publisher fields each start a keyword search for their own text.
		click(view(R.id.bookAuthor));
		listShows("搜索：青木遥", "星海的见习魔导士");
		back();
		onPage("Pbook");
		click(view(R.id.bookArtist));
		listShows("搜索：白鸟", "图书委员与猫");
		back();
		onPage("Pbook");
		click(view(R.id.bookPublisher));
		listShows("搜索：晨星文库", "放学后的天文部");
	}
}
