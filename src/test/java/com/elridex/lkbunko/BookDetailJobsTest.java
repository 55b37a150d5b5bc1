/*
 * Tests the book detail page against the stub server's seed books. It covers what the page shows,
 * going back through stacked book pages, the expandable description, favouriting and
 * unfavouriting, sharing, reporting, the volume list and the read button. Each test opens a book
 * from the latest list, then reads views and activity fields, waiting on them while replies come
 * over sockets. The report tests read the stub server's recorded reports through reflection.
 */
package com.elridex.lkbunko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elridex.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** J23-J28: the book detail page, favourite, share, report, the volume list and starting to read. */
public class BookDetailJobsTest extends BookJobsBase {

	/**
	 * The comment button's second child holds its label, such as "评论 4" for book 1001.
	 */
	private String commentLabel() {
		return ((TextView) ((ViewGroup) view(R.id.bookComment)).getChildAt(1)).getText().toString();
	}

	private void onChapter(long chapterId) throws Exception {
		onPage("Preader");
		// The reader page may be on top before its chapter is loaded, so the controller's
		// chapterId is waited on; a wrong chapter waits until the timeout fails.
		waitFor("chapter " + chapterId, () -> activity.readerController.chapterId == chapterId);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> reports() throws Exception {
		// StubServer's api field and its reports list are private, so both are read by reflection;
		// the list returned is the field's own object, so later posts show in it.
		Field f = StubServer.class.getDeclaredField("api");
		f.setAccessible(true);
		Object api = f.get(server);
		Field r = api.getClass().getDeclaredField("reports");
		r.setAccessible(true);
		return (List<Map<String, Object>>) r.get(api);
	}

	@Test
	public void detailShowsTheBookAndComesBackFromARecommendation() throws Exception {
		openBookFromList(1001, "星海的见习魔导士");
		assertEquals("sb1001", text(R.id.bookSB));
		assertEquals("青木遥", text(R.id.bookAuthor));
		assertEquals("白鸟", text(R.id.bookArtist));
		assertEquals("晨星文库", text(R.id.bookPublisher));
		assertEquals("连载", text(R.id.bookState));
		assertEquals("在漂浮于星海之上的学院里，不会魔法的少年被选为见习魔导士。", text(R.id.bookAbout));
		List<String> vols = texts(view(R.id.bookVolList));
		assertTrue(vols.toString(), vols.contains("第一卷") && vols.contains("启航") && vols.contains("第二卷") && vols.contains("风暴"));
		// The count arrives with a separate reply after the page is built, so it is waited for
		// rather than asserted.
		waitFor("comment count", () -> "评论 4".equals(commentLabel()));
		List<String> os = texts(view(R.id.bookOs));
		assertTrue(os.toString(), os.contains("异界食堂的料理人") && os.contains("放学后的天文部"));
		// The recommendations leave out the book on show.
		assertFalse(os.contains("星海的见习魔导士"));

		// Recommendation covers take touches, not clicks, and carry the book id as their view id.
		tap(view(R.id.bookOs).findViewById(1003));
		onPage("Pbook");
		waitFor("recommended book", () -> "异界食堂的料理人".equals(text(R.id.bookTitle)));
		waitFor("its comment count", () -> "评论 1".equals(commentLabel()));
		// Back shows book 1001 again, rebuilt with its own volumes and count; 1003's volume "开张"
		// must not remain.
		back();
		onPage("Pbook");
		waitFor("first book again", () -> "星海的见习魔导士".equals(text(R.id.bookTitle))
				&& texts(view(R.id.bookVolList)).contains("启航") && "评论 4".equals(commentLabel()));
		assertFalse(texts(view(R.id.bookVolList)).contains("开张"));
	}

	@Test
	public void outerBookComesBackAfterTheReaderOpenedTheVolumeListAndAChapterAgain() throws Exception {
		openBookFromList(1001, "星海的见习魔导士");
		waitFor("recommendations", () -> view(R.id.bookOs).findViewById(1003) != null);
		tap(view(R.id.bookOs).findViewById(1003));
		onPage("Pbook");
		waitFor("recommended book", () -> "异界食堂的料理人".equals(text(R.id.bookTitle)) && view(R.id.bookReadBu).isEnabled());
		click(view(R.id.bookReadBu));
		// 3011 is the first chapter of book 1003 in the seed.
		onChapter(3011);
		// From the reader's volume list to another chapter: the reader page is pushed again over the list.
		click(view(R.id.readerVol));
		onPage("Pvollist");
		waitFor("chapters", () -> texts(view(R.id.vollistList)).contains("龙肉"));
		// Rows in the volume list have the chapter's position in the book as their id; 1 is the
		// second chapter, 3012.
		click(((ViewGroup) view(R.id.vollistList)).findViewById(1));
		onChapter(3012);
		// Each back is checked against the page expected, so a change in how pages stack makes
		// this test fail.
		back();
		onPage("Pvollist");
		back();
		onPage("Pbook");
		back();
		onPage("Pbook");
		waitFor("first book again", () -> "星海的见习魔导士".equals(text(R.id.bookTitle))
				&& texts(view(R.id.bookVolList)).contains("启航"));
	}

	@Test
	public void descriptionExpandsAndCollapsesAndAMissingBookLeavesThePage() throws Exception {
		openBookFromList(1001, "星海的见习魔导士");
		TextView about = view(R.id.bookAbout);
		click(view(R.id.bookAboutMore));
		assertEquals(View.GONE, view(R.id.bookAboutMore).getVisibility());
		// 9999 max lines is the expanded state, 2 the collapsed one; a tap on the text collapses
		// it and shows the more button again.
		assertEquals(9999, about.getMaxLines());
		click(about);
		assertEquals(View.VISIBLE, view(R.id.bookAboutMore).getVisibility());
		assertEquals(2, about.getMaxLines());

		// Book 9999 is not in the seed, so the server answers 404; the book shown before stays on
		// top.
		activity.bookController.openBook(9999, true);
		waitFor("not found toast", () -> "所请求的内容不存在\nError: 404".equals(ShadowToast.getTextOfLatestToast()));
		onPage("Pbook");
		waitFor("previous book", () -> "星海的见习魔导士".equals(text(R.id.bookTitle)));
	}

	@Test
	public void favouriteThenUnfavouriteFromTheDetailPage() throws Exception {
		openBookFromList(1002, "放学后的天文部");
		TextView fav = view(R.id.bookFavBu);
		assertEquals("收藏", fav.getText().toString());
		click(fav);
		assertEquals("已收藏", fav.getText().toString());
		// Favouriting both adds the book to the shelf and writes its index file under the storage
		// root.
		assertTrue(activity.bookshelfStore.findBookIndex(1002) != -1);
		assertTrue(new File(activity.storage.rootPath + "1002/index").isFile());

		click(fav);
		// A second tap on a favourite asks first: the popup's yes toggles the delete-cache setting
		// and its ok removes the book from the shelf.
		PopupWindow popup = activity.bookController.removeFavPopup;
		assertTrue(popup.isShowing());
		boolean deleteCache = activity.appSettings.deleteCacheOnUnfavorite;
		click(popup.getContentView().findViewById(R.id.bookRemoveFavYes));
		// Only the toggle is checked, whichever way the setting stood before.
		assertEquals(!deleteCache, activity.appSettings.deleteCacheOnUnfavorite);
		click(popup.getContentView().findViewById(R.id.bookRemoveFavOk));
		assertFalse(popup.isShowing());
		assertEquals("收藏", fav.getText().toString());
		assertEquals(-1, activity.bookshelfStore.findBookIndex(1002));
	}

	@Test
	public void aFavouriteOpensFromItsSavedIndexWithoutTheServer() throws Exception {
		openBookFromList(1004, "图书委员与猫");
		click(view(R.id.bookFavBu));
		back();
		onPage("Plist");
		back();
		onPage("Pmain");
		// With the server stopped, the book can only be built from the index saved when it was
		// favourited.
		server.stop();
		activity.bookController.openBook(1004, true);
		onPage("Pbook");
		waitFor("book from its index", () -> "图书委员与猫".equals(text(R.id.bookTitle)) && texts(view(R.id.bookVolList)).contains("借书卡"));
		assertEquals("已收藏", text(R.id.bookFavBu));
	}

	@Test
	public void shareCopiesTheBookTextFromTheBookAndFromTheReader() throws Exception {
		openBookFromList(1001, "星海的见习魔导士");
		click(view(R.id.bookShare));
		// The share popup is the latest popup Robolectric recorded; the reader's share button
		// later shows this same object again.
		PopupWindow popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		click(popup.getContentView().findViewById(R.id.shareCopy));
		assertFalse(popup.isShowing());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		String copied = clip.getPrimaryClip().getItemAt(0).getText().toString();
		// The copied text must hold the title in 『』, the share link path and the author line.
		assertTrue(copied, copied.contains("『星海的见习魔导士』") && copied.contains("/share/1001.html") && copied.contains("作者: 青木遥"));

		click(view(R.id.bookReadBu));
		onChapter(1011);
		click(activity.findViewById(R.id.readerMenuShare));
		assertTrue(popup.isShowing());
		click(popup.getContentView().findViewById(R.id.shareWeixin));
		assertFalse(popup.isShowing());
	}

	@Test
	public void reportIsSentFromTheBookMenu() throws Exception {
		openBookFromList(1003, "异界食堂的料理人");
		click(view(R.id.bookMenuBu));
		assertEquals(View.VISIBLE, view(R.id.bookMenuGroup).getVisibility());
		click(view(R.id.bookMenuReport));
		onPage("Preport");
		View submit = view(R.id.reportBu);
		// Submit stays disabled until both the reason and the contact have text.
		assertFalse(submit.isEnabled());
		((EditText) view(R.id.reportReason)).setText("第二卷的插图与正文不符，请核对。");
		assertFalse(submit.isEnabled());
		((EditText) view(R.id.reportContact)).setText("reader@example.com");
		assertTrue(submit.isEnabled());
		click(submit);
		waitFor("thanks", () -> "感谢反馈，我们将尽快处理".equals(ShadowToast.getTextOfLatestToast()));
		onPage("Pbook");
		// The server recorded exactly one report, with the book id and the contact typed.
		assertEquals(1, reports().size());
		assertEquals(1003L, ((Number) reports().get(0).get("bookid")).longValue());
		assertEquals("reader@example.com", reports().get(0).get("contact"));
	}

	@Test
	public void aTooShortReportReasonIsRefusedAndTheFormStaysOpen() throws Exception {
		openBookFromList(1003, "异界食堂的料理人");
		click(view(R.id.bookMenuBu));
		click(view(R.id.bookMenuReport));
		onPage("Preport");
		((EditText) view(R.id.reportReason)).setText("太短");
		((EditText) view(R.id.reportContact)).setText("qq 10000");
		// The two-character reason gets the length tip; the page stays on Preport with its fields
		// enabled and no report reaches the server.
		click(view(R.id.reportBu));
		waitFor("tip", () -> "举报原因长度不可小于10".equals(text(R.id.reportTip)));
		assertEquals(View.VISIBLE, view(R.id.reportTip).getVisibility());
		assertEquals("Preport", activity.pageNavigator.currentPageName());
		assertTrue(view(R.id.reportReason).isEnabled());
		assertEquals(0, reports().size());
	}

	@Test
	public void volumeListShowsEveryChapterAndOpensTheTappedOne() throws Exception {
		openBookFromList(1001, "星海的见习魔导士");
		click(view(R.id.bookVolBu));
		onPage("Pvollist");
		waitFor("chapters", () -> texts(view(R.id.vollistList)).contains("前夜"));
		List<String> rows = texts(view(R.id.vollistList));
		// Each volume row reads its number and title, followed by its chapters, such as "第一卷 启航"
		// then "星图" and "学院".
		assertTrue(rows.toString(), rows.contains("第一卷 启航") && rows.contains("星图") && rows.contains("学院")
				&& rows.contains("第二卷 风暴") && rows.contains("雷鸣"));
		// Id 2 is the third chapter counted over the whole book: volume one has two, so this is
		// 1021, the first of volume two.
		click(((ViewGroup) view(R.id.vollistList)).findViewById(2));
		onChapter(1021);
	}

	@Test
	public void readButtonStartsThenContinuesAndAVolumeCardOpensItsVolume() throws Exception {
		openBookFromList(1001, "星海的见习魔导士");
		TextView read = view(R.id.bookReadBu);
		assertEquals("开始阅读", read.getText().toString());
		click(read);
		onChapter(1011);
		back();
		onPage("Pbook");
		// After reading, the button text starts with 续读( and goes on with where reading stopped.
		assertTrue(read.getText().toString(), read.getText().toString().startsWith("续读("));

		// Volume cards are found by their tag; 102 opens the second volume, whose first chapter is
		// 1021.
		click(view(R.id.bookVolList).findViewWithTag(102));
		onChapter(1021);
		back();
		onPage("Pbook");
		// The second chapter of the first volume, from the volume list: the read button goes on there.
		click(view(R.id.bookVolBu));
		onPage("Pvollist");
		waitFor("chapters", () -> texts(view(R.id.vollistList)).contains("学院"));
		click(((ViewGroup) view(R.id.vollistList)).findViewById(1));
		onChapter(1012);
		back();
		onPage("Pvollist");
		back();
		onPage("Pbook");
		// The read button goes on from the last chapter opened, 1012, not from 1021 opened earlier
		// through the volume card.
		click(read);
		onChapter(1012);
	}
}
