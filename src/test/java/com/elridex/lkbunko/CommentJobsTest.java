/*
 * Tests the comment features through the started app and checks the stub server's state with
 * direct HTTP calls. beforeLaunch logs in on the server and writes the account into the
 * preferences before MainActivity starts, unless the test's name begins with "guest". Tests open a
 * book's comments from the index page and post through the shared reply popup. Results are read
 * from row children by position and compared with comment_list replies from the server. Other
 * users' posts, too-fast posts and logouts are made through api() to set up the cases the app must
 * handle.
 */
package com.elridex.lkbunko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The comment jobs J38-J41, driven from the started app against the stub server. */
public class CommentJobsTest extends AppTestBase {
	@Rule
	public TestName name = new TestName();
	/**
	 * Empty in guest tests; otherwise set in beforeLaunch and reused to call the server as the
	 * logged-in user.
	 */
	private String token = "";

	/** Logs reader in on the server and stores the account as LoginResponseHandler does, except for guest tests. */
	@Override
	protected void beforeLaunch() throws Exception {
		// The TestName rule decides: method names starting with "guest" run logged out.
		if (name.getMethodName().startsWith("guest")) {
			return;
		}
		JSONObject r = api("login", "user", "reader", "pass", "reader1");
		token = r.getString("token");
		// Writes the login keys the app reads, so MainActivity starts logged in with the server's
		// token and user id.
		prefs().edit().putBoolean("logined", true).putInt("userId", r.getInt("_id")).putString("userName", "reader")
				.putString("nickName", r.getString("nick")).putString("avatarUrl", r.getString("avatar"))
				.putString("token", token).putString("phone", r.getString("phone")).putString("email", "").commit();
	}

	/** A request straight to the stub server, as another client would make it. */
	private JSONObject api(String endpoint, Object... kv) throws Exception {
		JSONObject q = new JSONObject();
		// kv is read as key, value pairs; an odd length throws on the last key.
		for (int i = 0; i < kv.length; i += 2) {
			q.put((String) kv[i], kv[i + 1]);
		}
		// setDoOutput makes the connection send a POST, with the JSON object as its body.
		HttpURLConnection c = (HttpURLConnection) new URL(server.root() + "api/" + endpoint).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(q.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The whole reply body is parsed as one JSON object; an HTTP error status makes
		// getInputStream throw.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private String serverComments(long bookId, int parent) throws Exception {
		// parent 0 lists a book's top comments; a comment id as parent lists its thread.
		return api("comment_list", "bookid", bookId, "parent", parent, "skip", 0, "limit", 100).getJSONArray("data").toString();
	}

	private void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	private String page() {
		return activity.pageNavigator.currentPageName();
	}

	/** Taps the book on the index page, then its comment button; returns the comment list. */
	private LinearLayout openComments(int bookId) throws Exception {
		// On the index page a book's view has the book id as its id.
		waitFor("the index", () -> view(bookId) != null);
		tap(view(bookId));
		// The page is drawn (and bookId set) up to 250 ms after its data came, once the page animation is over.
		waitFor("the book", () -> activity.bookController.bookId == bookId && !activity.pageNavigator.isAnimating());
		click(view(R.id.bookComment));
		LinearLayout list = view(R.id.commentList);
		waitFor("the comments", () -> list.getChildCount() > 0 && !activity.pageNavigator.isAnimating());
		return list;
	}

	/** The comment text of each row (child 1), footers left out. */
	private static String texts(LinearLayout list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof RelativeLayout) {
				// Rows are RelativeLayouts with their text in child 1; other children, such as the
				// footer, are skipped, and every row adds one '|'.
				b.append(((TextView) ((RelativeLayout) list.getChildAt(i)).getChildAt(1)).getText()).append('|');
			}
		}
		return b.toString();
	}

	private static int rows(LinearLayout list) {
		// The -1 keeps the trailing empty part, so "a|b|" gives 3 parts and 2 rows, and an empty
		// string gives 1 part and 0 rows.
		return texts(list).split("\\|", -1).length - 1;
	}

	/** The pull on a list: its refresh layout calls the listener the app gave it. */
	private static void pull(View srl) throws Exception {
		// mListener is private in SwipeRefreshLayout, so it is read by reflection and called as
		// the pull gesture would.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
		idle();
	}

	private static View in(PopupWindow p, int id) {
		return p.getContentView().findViewById(id);
	}

	/** Types into the post popup and taps send. */
	private void send(String text) {
		PopupWindow p = activity.pageNavigator.replyInputBox.popup;
		((EditText) in(p, R.id.postComment)).setText(text);
		// Runs the work posted by the text change before the send tap.
		idle();
		click(in(p, R.id.postBu));
	}

	private static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guestPagesRefreshesAndIsAskedToLogInToPost() throws Exception {
		LinearLayout list = openComments(1005);
		assertEquals("雨夜侦探事务所", ((TextView) view(R.id.commentListTitle)).getText().toString());
		// Book 1005 has 31 comments, 30 to a page and newest first; the scroll loads the last one.
		assertEquals(30, rows(list));
		assertTrue(texts(list).startsWith("雨夜留言31|"));
		View scroll = view(R.id.commentScroll);
		scroll.scrollTo(0, 100000);
		waitFor("the second page", () -> rows(list) == 31);
		assertTrue(texts(list).endsWith("雨夜留言1|"));
		assertEquals("没有更多内容啦~", ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString());

		// Another user comments; a pull on the list shows it on top and starts again from the first page.
		JSONObject editor = api("login", "user", "editor", "pass", "editor2");
		// uid 2 posts as the account just logged in, with its own token.
		api("comment_post", "uid", 2, "token", editor.getString("token"), "bookid", 1005, "parent", 0, "reply", 0, "comment", "新的雨夜留言");
		pull(view(R.id.PcommentListSRL));
		waitFor("the refreshed list", () -> texts(list).startsWith("新的雨夜留言|"));
		// The pull starts over from the first page: 30 rows again, the new comment on top.
		assertEquals(30, rows(list));

		click(view(R.id.commentListPost));
		// The toast is checked first; the switch to the login page comes after it.
		assertEquals("若需发表评论，请先登录", toast());
		waitFor("the login page", () -> page().equals("Plogin"));
	}

	@Test
	public void postedCommentReachesTheServerAndShowsInTheList() throws Exception {
		LinearLayout list = openComments(1001);
		click(view(R.id.commentListPost));
		PopupWindow p = activity.pageNavigator.replyInputBox.popup;
		assertTrue(p.isShowing());
		assertEquals("发表评论", ((TextView) in(p, R.id.postTitle)).getText().toString());
		send("第一卷的结尾很精彩");
		// The popup closes once the server's reply has come.
		waitFor("the reply", () -> !p.isShowing());
		assertEquals("发送成功", toast());
		assertTrue(serverComments(1001, 0).contains("第一卷的结尾很精彩"));
		waitFor("the new row", () -> texts(list).contains("第一卷的结尾很精彩|"));
		// Book 1001's count goes from 4 to 5.
		assertEquals("评论 5", ((TextView) ((ViewGroup) view(R.id.bookComment)).getChildAt(1)).getText().toString());
	}

	@Test
	public void rejectedPostsKeepThePopupOpen() throws Exception {
		openComments(1001);
		click(view(R.id.commentListPost));
		PopupWindow p = activity.pageNavigator.replyInputBox.popup;
		View sendButton = in(p, R.id.postBu);
		EditText input = (EditText) in(p, R.id.postComment);
		// Send stays disabled while empty and for the two-character text.
		assertFalse(sendButton.isEnabled());
		input.setText("太短");
		assertFalse(sendButton.isEnabled());

		// reader has just commented elsewhere: too fast.
		api("comment_post", "uid", 1, "token", token, "bookid", 1003, "parent", 0, "reply", 0, "comment", "另一本书的评论");
		send("这条评论发得太快了");
		// The send button is enabled again once the refusal came back; the wait's label names the
		// status expected.
		waitFor("420", () -> sendButton.isEnabled());
		assertEquals("评论发表的太快啦~ 休息一下吧~", toast());
		// The session ended on the server: the token is stale.
		api("logout", "uid", 1, "token", token);
		click(sendButton);
		waitFor("401", () -> sendButton.isEnabled());
		assertEquals("登录状态已过期，请重新登录", toast());
		assertTrue(p.isShowing());
		// The text typed stays in the popup after each refusal, and the server has no copy of it.
		assertEquals("这条评论发得太快了", input.getText().toString());
		assertFalse(serverComments(1001, 0).contains("这条评论发得太快了"));
	}

	@Test
	public void threadTakesAReplyAndShowsTheQuotedComments() throws Exception {
		LinearLayout list = openComments(1001);
		// Comment rows have the comment id as view id; comment 1 is the top comment of the thread
		// opened.
		click(list.findViewById(1));
		waitFor("the thread", () -> page().equals("PcommentReply") && !activity.pageNavigator.isAnimating());
		assertEquals("世界观很有意思，期待后续！", ((TextView) view(R.id.replyTopComment)).getText().toString());
		LinearLayout replies = view(R.id.commentReply);
		waitFor("the replies", () -> rows(replies) == 2);
		assertEquals("2", ((TextView) view(R.id.replyTopCount)).getText().toString());

		// Reply to floor 2 (comment 4).
		click(replies.findViewById(4));
		PopupWindow p = activity.pageNavigator.replyInputBox.popup;
		assertEquals("回复2楼", ((TextView) in(p, R.id.postTitle)).getText().toString());
		send("我也最喜欢雷鸣那一章");
		waitFor("the reply", () -> !p.isShowing());
		waitFor("the new reply", () -> rows(replies) == 3);
		assertTrue(texts(replies).endsWith("我也最喜欢雷鸣那一章|"));
		assertEquals("3", ((TextView) view(R.id.replyTopCount)).getText().toString());
		// The thread's row in the list underneath shows the new count in its child 2.
		assertEquals("3", ((TextView) ((RelativeLayout) list.findViewById(1)).getChildAt(2)).getText().toString());
		assertTrue(serverComments(1001, 1).contains("我也最喜欢雷鸣那一章"));
		assertEquals("评论 5", ((TextView) ((ViewGroup) view(R.id.bookComment)).getChildAt(1)).getText().toString());

		// Its quote opens floor 2 in the popup; the popup's own quote loads floor 1 from the server.
		RelativeLayout row = (RelativeLayout) replies.getChildAt(2);
		TextView quote = (TextView) row.getChildAt(3);
		assertEquals("回复2楼：", quote.getText().toString());
		click(quote);
		PopupWindow c = activity.pageNavigator.commentPopup.popup;
		assertTrue(c.isShowing());
		// A quick second tap, before the popup covers the quote, fills the same popup again.
		click(quote);
		assertTrue(((TextView) in(c, R.id.commentComment)).getText().toString().endsWith("确实，雷鸣那一章写得很好。"));
		TextView popupQuote = (TextView) in(c, R.id.commentReply);
		assertEquals("回复1楼：", popupQuote.getText().toString());
		click(popupQuote);
		waitFor("the quoted comment", () -> ((TextView) in(c, R.id.commentComment)).getText().toString().equals("同感，第二卷更精彩。"));
		assertEquals("1楼", ((TextView) in(c, R.id.commentFloor)).getText().toString());
		// A tap on the popup's own background closes it.
		click(in(c, R.id.commentPopup));
		assertFalse(c.isShowing());
	}

	@Test
	public void guestTapOnCommentsWhileTheBookSlidesInIsIgnored() throws Exception {
		waitFor("the index", () -> view(1005) != null);
		// The comment button is tapped 100 ms into the book page's slide.
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			// The check runs inside the posted runnable, making sure the click lands while the
			// page slides.
			assertTrue(activity.pageNavigator.isAnimating());
			view(R.id.bookComment).performClick();
		}, 100);
		tap(view(1005));
		// Still Pbook: the click made during the slide opened no comment list.
		assertEquals("Pbook", page());
	}

	@Test
	public void myCommentsListDeleteAndReply() throws Exception {
		click(view(R.id.pageBookshelfMenuMore));
		// Lets the menu's animation run before its item is clicked.
		idleFor(1000);
		click(view(R.id.myMenuPost));
		LinearLayout posts = view(R.id.mcPostList);
		waitFor("my posts", () -> page().equals("PmyComment") && posts.getChildCount() > 0);
		assertEquals("世界观很有意思，期待后续！", ((TextView) ((RelativeLayout) posts.getChildAt(0)).getChildAt(2)).getText().toString());

		click(view(R.id.myComment1));
		LinearLayout replies = view(R.id.mcReplyList);
		waitFor("my replies", () -> replies.getChildCount() > 0);
		RelativeLayout reply = replies.findViewById(4);
		assertEquals("我：确实，雷鸣那一章写得很好。", ((TextView) reply.getChildAt(2)).getText().toString());
		click(reply.getChildAt(3));
		// The delete asks through deletePopup; after ok the row is hidden at once, and the server
		// is polled until the reply is gone.
		click(in(activity.pageNavigator.deletePopup.popup, R.id.mcDeleteOk));
		assertEquals(View.GONE, reply.getVisibility());
		waitFor("the delete", () -> !serverComments(1001, 1).contains("确实"));

		click(view(R.id.myComment2));
		LinearLayout messages = view(R.id.mcMessageList);
		waitFor("my messages", () -> messages.getChildCount() > 0);
		RelativeLayout message = messages.findViewById(3);
		LinearLayout texts = (LinearLayout) message.getChildAt(1);
		assertEquals("同感，第二卷更精彩。", ((TextView) texts.getChildAt(0)).getText().toString());
		assertEquals("回复我：世界观很有意思，期待后续！", ((TextView) texts.getChildAt(1)).getText().toString());
		click(message.getChildAt(2));
		send("谢谢，第二卷我也在读");
		waitFor("the reply", () -> !activity.pageNavigator.replyInputBox.popup.isShowing());
		JSONArray thread = api("comment_list", "bookid", 1001, "parent", 1, "skip", 0, "limit", 100).getJSONArray("data");
		JSONObject last = thread.getJSONObject(thread.length() - 1);
		assertEquals("谢谢，第二卷我也在读", last.getString("comment"));
		// The reply field holds 3, the id of the message answered.
		assertEquals(3, last.getInt("reply"));

		// A message opens its thread, read from the server by id.
		click(message);
		waitFor("the thread", () -> ((TextView) view(R.id.replyTopComment)).getText().toString().equals("世界观很有意思，期待后续！"));
		assertEquals("PcommentReply", page());
	}
}
