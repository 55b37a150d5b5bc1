/*
 * Exercises the reader from the started app against the stub server. It covers page and roll
 * modes, and turning pages and chapters by tap zones, swipes, pulls, volume keys and seek bars. It
 * also covers the menu and appearance settings, saved progress, held-back images, the clock and
 * battery, and traditional script chosen by locale or by setting. beforeLaunch seeds preferences
 * by test-name prefix, and restoreLocale puts back the default locale the taiwan tests change.
 * Gestures go through the decor view so the top-most view takes them, and each helper idles
 * afterwards so posted work has run before assertions.
 */
package com.elridex.lkbunko;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elridex.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Locale;

/** The reader (ChapterSelector): jobs J29-J37, driven from the started app. */
public class ReaderJobsTest extends AppTestBase {
	@Rule
	public TestName name = new TestName();
	/**
	 * Set by openReader, or directly in failedChapterIsRetriedByATap; null until then.
	 */
	ChapterSelector reader;
	/**
	 * Captured when the test instance is built, before any test changes the default.
	 */
	Locale locale = Locale.getDefault();

	/** Settings a test needs from the start, as a user left them (keyed by the test's name). */
	@Override
	protected void beforeLaunch() {
		String test = name.getMethodName();
		// Roll mode also serves the nextChapter test, whose next-chapter button lives in the roll
		// list.
		if (test.startsWith("roll") || test.startsWith("nextChapter")) {
			prefs().edit().putString("readMode", "roll").commit();
		} else if (test.startsWith("battery")) {
			prefs().edit().putBoolean("readDeep", true).commit();
		} else if (test.startsWith("taiwan")) {
			// Set before launch so the app sees this locale on its start.
			Locale.setDefault(Locale.TAIWAN);
			if (test.contains("Once")) {
				// The locale was applied at an earlier start and the user has since turned it off.
				prefs().edit().putBoolean("autoSetTraditional", true).putBoolean("readTraditional", false).commit();
			}
		} else if (test.startsWith("savedBrightness")) {
			// A fixed brightness of 30, which the launch test expects as 0.3 on the window.
			prefs().edit().putBoolean("readerSysLight", false).putInt("readerLightValue", 30).commit();
		} else if (test.startsWith("heldBackImage")) {
			// Images held back; "Roll" in the name picks roll mode, otherwise page mode.
			prefs().edit().putBoolean("loadImage", false).putString("readMode", test.contains("Roll") ? "roll" : "page").commit();
		}
	}

	@After
	public void restoreLocale() {
		// Locale.setDefault is JVM-wide, so it is restored after each test.
		Locale.setDefault(locale);
	}

	/** Taps the index cover of book 1001, then its read button, and waits for the chapter. */
	void openReader() throws Exception {
		// Index covers use the book id as their view id.
		waitFor("index cover", () -> activity.findViewById(1001) != null);
		tap(activity.findViewById(1001), 5, 5);
		reader = activity.readerController;
		// Waits until the book's detail holds its 4 chapters, so the read button has something to
		// open.
		waitFor("book detail", () -> reader.bookDetail.chapters != null && reader.bookDetail.chapters.length() == 4);
		click(view(R.id.bookReadBu));
		waitForChapter();
		// The first page-mode chapter shows where the tap zones are; a tap puts the hint away.
		if (reader.modeName.equals("page")) {
			assertEquals(View.VISIBLE, reader.pageControl.getVisibility());
			tapZone(0.5f, 0.5f);
			assertEquals(View.GONE, reader.pageControl.getVisibility());
		}
	}

	void waitForChapter() throws Exception {
		// rla is the loading cover. In page mode the reader's chapterReady must also be set, while
		// other modes wait only for the cover to go.
		waitFor("chapter shown", () -> view(R.id.rla).getVisibility() == View.GONE
				&& (reader.chapterReady || !reader.settings.readMode.equals("page")));
		idleFor(500);
	}

	static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time equals event time, and each event is recycled once dispatched.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags a seek bar's thumb to the given fraction of its width and lets go. */
	static void drag(SeekBar bar, float fraction) {
		float y = bar.getHeight() / 2f;
		// Maps the fraction onto the track between the paddings; for example, width 300 with 16 px
		// paddings at 0.5 gives 16 + 0.5 × 268 = 150.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		touch(bar, MotionEvent.ACTION_DOWN, x, y);
		touch(bar, MotionEvent.ACTION_MOVE, x, y);
		touch(bar, MotionEvent.ACTION_UP, x, y);
		idleFor(300);
	}

	/** A finger sliding across the screen in steps, where the top-most view takes it. */
	void slide(float fromX, float fromY, float toX, float toY) {
		View root = activity.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		// All events share the down time; the ten MOVE steps, 10 ms apart, cover equal fractions
		// of the way, e.g. from 250 to 60 they pass 231, 212 and on to 60.
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			idleFor(10);
			root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
		idleFor(1000);
	}

	void pull(float fromY, float toY) {
		// A vertical drag down the middle of the screen.
		slide(reader.metrics.widthPixels / 2f, fromY, reader.metrics.widthPixels / 2f, toY);
	}

	void swipe(float fromX, float toX) {
		// A horizontal drag at half the screen's height.
		slide(fromX, reader.metrics.heightPixels / 2f, toX, reader.metrics.heightPixels / 2f);
	}

	/** A tap on the screen, where the top-most view takes it. */
	void tapZone(float xFraction, float yFraction) {
		// Fractions of the reader's screen metrics; for example, 0.9 and 0.5 hit the right-hand
		// zone at mid-height.
		tap(activity.getWindow().getDecorView(), reader.metrics.widthPixels * xFraction, reader.metrics.heightPixels * yFraction);
		idleFor(500);
	}

	void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleFor(1000);
	}

	void volumeDown() {
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		idleFor(500);
	}

	String pageText() {
		// The image page in pageViews is a ViewGroup, so this cast only holds while a text page is
		// current.
		return ((TextView) reader.pageViews.get(reader.pager.getCurrentItem())).getText().toString();
	}

	/** J29, J30: the chapter comes from read_pure and is split into pages; taps, swipes, the volume keys and the seek bar turn pages, then chapters. */
	@Test
	public void pageModeShowsChapterAndTapsTurnPagesAndChapters() throws Exception {
		openReader();
		assertEquals("page", reader.modeName);
		assertTrue(pageText(), pageText().contains("夜空下的码头亮着灯"));
		assertEquals("1", ((TextView) view(R.id.readerPageNo)).getText().toString());
		int pages = reader.pageCount;
		// At least three pages: text, the image page, then text again.
		assertTrue("text, image, text", pages >= 3);
		// The right-hand zone turns forward; the left-hand zone, below, turns back.
		tapZone(0.9f, 0.5f);
		assertEquals("2", ((TextView) view(R.id.readerPageNo)).getText().toString());
		tapZone(0.1f, 0.5f);
		assertEquals("1", ((TextView) view(R.id.readerPageNo)).getText().toString());
		// A right-to-left swipe turns forward, and the reverse turns back.
		swipe(250, 60);
		assertEquals("2", ((TextView) view(R.id.readerPageNo)).getText().toString());
		swipe(60, 250);
		assertEquals("1", ((TextView) view(R.id.readerPageNo)).getText().toString());
		volumeDown();
		assertEquals("2", ((TextView) view(R.id.readerPageNo)).getText().toString());
		// Volume up returns to page 1, so the left tap below falls before the first page.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		idleFor(500);
		// Before the first page there is no chapter.
		tapZone(0.1f, 0.5f);
		assertEquals("前面没有内容啦~", ShadowToast.getTextOfLatestToast());
		// The seek bar in the menu jumps to the last page.
		tapZone(0.5f, 0.5f);
		// With the thumb at the end, the page number equals pageCount.
		drag((SeekBar) view(R.id.readerSeekbar), 1f);
		assertEquals(pages + "", ((TextView) view(R.id.readerPageNo)).getText().toString());
		// The menu is hidden again so the next tap reaches the right-hand zone.
		tapZone(0.5f, 0.5f);
		// Past the last page the next chapter opens.
		tapZone(0.9f, 0.5f);
		waitForChapter();
		assertTrue(pageText(), pageText().contains("学院浮在云层之上"));
		assertEquals("第一卷 第2章 学院", ((TextView) view(R.id.readerTitle)).getText().toString());
	}

	/** J29, J34 in roll mode: the chapter is one scrolling list; its scroll position is saved on leaving and restored. */
	@Test
	public void rollModeShowsChapterAndRestoresPosition() throws Exception {
		openReader();
		assertEquals("roll", reader.modeName);
		assertEquals(View.VISIBLE, reader.rollScroll.getVisibility());
		assertEquals(View.GONE, reader.pager.getVisibility());
		assertTrue(((TextView) reader.rollList.getChildAt(0)).getText().toString().contains("夜空下的码头亮着灯"));
		assertNotNull(reader.rollList.getChildAt(1).getTag(R.id.readerIsImage));
		assertEquals("0.00%", ((TextView) view(R.id.readerProgress)).getText().toString());
		tapZone(0.15f, 0.5f);
		drag((SeekBar) view(R.id.readerSeekbar), 0.5f);
		int y = reader.rollScroll.getScrollY();
		assertTrue("scrolled " + y, y > 0);
		String half = ((TextView) view(R.id.readerProgress)).getText().toString();
		assertTrue(half, half.matches("(49|50)\\.\\d\\d%"));
		back();
		assertTrue(((TextView) view(R.id.bookReadBu)).getText().toString().startsWith("续读("));
		click(view(R.id.bookReadBu));
		waitForChapter();
		assertEquals(y, reader.rollScroll.getScrollY(), 2);
		assertEquals(half, ((TextView) view(R.id.readerProgress)).getText().toString());
	}

	/** J29, J30: the next chapter is fetched while reading and shown from it, even without the network; the "下一话" button turns to it. */
	@Test
	public void nextChapterComesFromThePrefetch() throws Exception {
		openReader();
		// A non-null pendingText means the next chapter has already been fetched.
		waitFor("prefetch of chapter 2", () -> reader.pendingText != null);
		server.stop();
		// The next-chapter button is looked up in the roll list by view id 1314.
		View next = reader.rollList.findViewById(1314);
		assertEquals("下一话", ((TextView) next).getText().toString());
		click(next);
		idleFor(300);
		waitForChapter();
		assertEquals("第一卷 第2章 学院", ((TextView) view(R.id.readerTitle)).getText().toString());
		assertTrue(((TextView) reader.rollList.getChildAt(0)).getText().toString().contains("学院浮在云层之上"));
		server = StubServer.start(0); // for stopServer
	}

	/** Issue 8: a chapter that failed to load shows the error on the loading cover; a tap there loads it again. */
	@Test
	public void failedChapterIsRetriedByATap() throws Exception {
		waitFor("index cover", () -> activity.findViewById(1001) != null);
		tap(activity.findViewById(1001), 5, 5);
		reader = activity.readerController;
		waitFor("book detail", () -> reader.bookDetail.chapters != null && reader.bookDetail.chapters.length() == 4);
		// The server fails for a while: every request gets a 500.
		int port = server.port();
		server.stop();
		// The failing server takes the stub server's port, which the app keeps using. Each request
		// gets a 500, and the body length of -1 sends no body.
		HttpServer failing = HttpServer.create(new InetSocketAddress(port), 0);
		failing.createContext("/", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		failing.start();
		click(view(R.id.bookReadBu));
		TextView loading = view(R.id.readerLoading);
		waitFor("load error", () -> loading.getText().toString().startsWith("加载失败，点击重试"));
		assertEquals(View.VISIBLE, view(R.id.rla).getVisibility());
		failing.stop(0);
		// The stub server is back on the same port; tapping the loading cover then retries the
		// chapter.
		server = StubServer.start(port);
		click(view(R.id.rla));
		waitForChapter();
		assertTrue(pageText(), pageText().contains("夜空下的码头亮着灯"));
	}

	/** J30 in roll mode: pulling past the top opens the previous chapter (there is none before the first); a tap shows the menu, whose seek bar scrolls to the end; pulling past the end opens the next chapter at its top. */
	@Test
	public void rollModeSeekBarAndPullsTurnChapters() throws Exception {
		openReader();
		float h = reader.metrics.heightPixels;
		// Pulling down at the top of the first chapter has no previous chapter to open.
		pull(h * 0.3f, h * 0.7f);
		assertEquals("前面没有内容啦~", ShadowToast.getTextOfLatestToast());
		// A tap on the text, beside the image's zoom button.
		tapZone(0.15f, 0.5f);
		assertEquals(View.VISIBLE, view(R.id.readerTopGroup).getVisibility());
		drag((SeekBar) view(R.id.readerSeekbar), 1f);
		assertEquals("100.00%", ((TextView) view(R.id.readerProgress)).getText().toString());
		tapZone(0.15f, 0.5f);
		assertEquals(View.GONE, view(R.id.readerTopGroup).getVisibility());
		// Pulling up past the end opens the next chapter.
		pull(h * 0.7f, h * 0.3f);
		waitForChapter();
		assertEquals("第一卷 第2章 学院", ((TextView) view(R.id.readerTitle)).getText().toString());
		// The new chapter starts scrolled to its top.
		assertEquals(0, reader.rollScroll.getScrollY());
	}

	/** J30 in roll mode: the volume key scrolls a screen at a time, and at the end of a chapter, even a short one, opens the next. */
	@Test
	public void rollModeVolumeKeyScrollsThenTurnsChapters() throws Exception {
		openReader();
		TextView progress = view(R.id.readerProgress);
		// At most five presses; each must move off 0.00%, and the loop stops once the chapter end
		// reads 100.00%.
		for (int i = 0; i < 5 && !progress.getText().toString().equals("100.00%"); i++) {
			volumeDown();
			assertNotEquals("0.00%", progress.getText().toString());
		}
		assertEquals("100.00%", progress.getText().toString());
		volumeDown();
		waitForChapter();
		assertEquals("第一卷 第2章 学院", ((TextView) view(R.id.readerTitle)).getText().toString());
		// One press reaches the end of the short chapter 2, and the next opens the next volume's
		// first chapter.
		volumeDown();
		assertEquals("100.00%", progress.getText().toString());
		volumeDown();
		waitForChapter();
		assertEquals("第二卷 第1章 前夜", ((TextView) view(R.id.readerTitle)).getText().toString());
	}

	/** J31: a tap in the middle, the MENU key and the menu button show and hide the menu. */
	@Test
	public void menuShowsAndHides() throws Exception {
		openReader();
		View top = view(R.id.readerTopGroup);
		assertEquals(View.GONE, top.getVisibility());
		tapZone(0.5f, 0.5f);
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.readerBottomGroup).getVisibility());
		tapZone(0.5f, 0.5f);
		assertEquals(View.GONE, top.getVisibility());
		// The MENU key brings the top bar back.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idleFor(500);
		assertEquals(View.VISIBLE, top.getVisibility());
		click(view(R.id.readerMenuBu));
		assertEquals(View.VISIBLE, view(R.id.readerMenuGroup).getVisibility());
		// The cover behind the popup menu closes it when tapped.
		click(view(R.id.readerPopupMenuCover));
		assertEquals(View.GONE, view(R.id.readerMenuGroup).getVisibility());
		// A second MENU press hides the top bar again.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idleFor(500);
		assertEquals(View.GONE, top.getVisibility());
	}

	/** J32, J33: the setting panel's seek bars and switches change size, gap, brightness and keep-screen-on; theme and background are saved. */
	@Test
	public void appearanceAndBrightnessControls() throws Exception {
		openReader();
		tapZone(0.5f, 0.5f);
		click(view(R.id.readerA));
		assertEquals(View.VISIBLE, view(R.id.readerSetting).getVisibility());
		idleFor(500);
		drag((SeekBar) view(R.id.readerSettingSize), 1f);
		waitForChapter();
		// readerSize is in sp, so the page's text size in pixels is size × scaledDensity, within
		// half a pixel.
		int size = prefs().getInt("readerSize", 18);
		assertTrue("size " + size, size > 18);
		TextView page = (TextView) reader.pageViews.get(0);
		assertEquals(size * reader.metrics.scaledDensity, page.getTextSize(), 0.5f);
		drag((SeekBar) view(R.id.readerSettingGap), 0f);
		waitForChapter();
		// The gap slider at its lowest saves and applies a line-spacing multiplier of 1.0.
		assertEquals(1.0f, prefs().getFloat("readerGap", 0), 0.001f);
		assertEquals(1.0f, ((TextView) reader.pageViews.get(0)).getLineSpacingMultiplier(), 0.001f);

		// Moving the brightness slider turns system brightness off and sets the window to
		// readerLightValue / 100, e.g. 30 gives 0.3.
		drag((SeekBar) view(R.id.readerSettingLight), 0.8f);
		assertFalse(prefs().getBoolean("readerSysLight", true));
		int light = prefs().getInt("readerLightValue", 0);
		assertEquals(light / 100f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		click(view(R.id.sysLight));
		// BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system.
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		click(view(R.id.allLight));
		assertTrue(prefs().getBoolean("readerAllLight", false));
		// The keep-awake switch sets FLAG_KEEP_SCREEN_ON on the window.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		click(view(R.id.readerPopupMenuCover));
		assertEquals(View.GONE, view(R.id.readerSetting).getVisibility());
		click(view(R.id.readerMenuBu));
		click(view(R.id.readerMenuRBG));
		View pop = reader.rgbPopup.getContentView();
		// rbgY saves background 1, and the page's text colour is taken from bodyTextColors at that
		// index.
		click(pop.findViewById(R.id.rbgY));
		click(pop.findViewById(R.id.rbgOk));
		assertEquals(1, prefs().getInt("readerBg", 0));
		assertEquals(Color.parseColor(reader.bodyTextColors[1]), ((TextView) reader.pageViews.get(0)).getCurrentTextColor());
		// The light palette shows the button to the dark one (readerIsDay false), and back.
		assertEquals(View.VISIBLE, view(R.id.readerDay).getVisibility());
		click(view(R.id.readerDay));
		assertFalse(prefs().getBoolean("readerIsDay", true));
		assertEquals(Color.parseColor(reader.darkColors[4]), ((TextView) reader.pageViews.get(0)).getCurrentTextColor());
		assertEquals(View.VISIBLE, view(R.id.readerNight).getVisibility());
		click(view(R.id.readerNight));
		assertTrue(prefs().getBoolean("readerIsDay", false));
		// Leaving the reader lets the screen go off again.
		back();
		assertEquals("Pbook", activity.pageNavigator.currentPageName());
		// The keep-screen-on flag is cleared once the reader is left.
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/** J33: the reader's own brightness, once chosen, is applied when the app starts. */
	@Test
	public void savedBrightnessIsAppliedAtLaunch() {
		// The saved value of 30 is on the window at launch, before any reader has been opened.
		assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	/** J34: the page turned to is saved; back on the detail page the button offers to continue, and it reopens there. */
	@Test
	public void pageProgressIsSavedAndResumed() throws Exception {
		openReader();
		tapZone(0.9f, 0.5f);
		// Two right-hand taps reach page 3.
		tapZone(0.9f, 0.5f);
		assertEquals("3", ((TextView) view(R.id.readerPageNo)).getText().toString());
		back();
		assertEquals("Pbook", activity.pageNavigator.currentPageName());
		assertTrue(((TextView) view(R.id.bookReadBu)).getText().toString().startsWith("续读("));
		click(view(R.id.bookReadBu));
		waitForChapter();
		// Reopening lands on page 3, with that page's text.
		assertEquals("3", ((TextView) view(R.id.readerPageNo)).getText().toString());
		assertTrue(pageText(), pageText().contains("明天就要出发了"));
	}

	/** J34 after a settings change: switching from page to roll mode reopens the chapter at the same place. */
	@Test
	public void readingModeSwitchKeepsThePlace() throws Exception {
		openReader();
		tapZone(0.9f, 0.5f);
		tapZone(0.9f, 0.5f);
		// The central tap shows the menu, from which the settings page opens.
		tapZone(0.5f, 0.5f);
		click(view(R.id.readerMenuBu));
		click(view(R.id.readerMenuSetting));
		idleFor(1000);
		click(view(R.id.settingReadRoll));
		// Back returns to the reader, which reloads the chapter in roll mode.
		back();
		waitForChapter();
		assertEquals("roll", reader.modeName);
		double percent = Double.parseDouble(((TextView) view(R.id.readerProgress)).getText().toString().replace("%", ""));
		// Page 3 in page mode maps to a roll position past halfway.
		assertTrue("at " + percent, percent > 50 && percent < 100);
	}

	/** J35: off WiFi with image loading off, the image page offers to load it; then it opens large. */
	@Test
	public void heldBackImageLoadsOnTapAndOpensLarge() throws Exception {
		openReader();
		// The image page is page 2, index 1 in pageViews.
		tapZone(0.9f, 0.5f);
		ViewGroup imagePage = (ViewGroup) reader.pageViews.get(1);
		assertNotNull(imagePage.getTag(R.id.readerIsImage));
		// Nothing is shown in the image page until the image is loaded.
		assertEquals(0, imagePage.getChildCount());
		assertEquals(View.VISIBLE, view(R.id.readerNoWifi).getVisibility());
		// The load button shows the image's size in MB with two decimals.
		assertTrue(((TextView) view(R.id.readerNoWifiBu)).getText().toString().matches("加载图片（\\d+\\.\\d\\dMB）"));
		click(view(R.id.readerNoWifiBu));
		assertTrue(imagePage.getChildAt(0) instanceof ImageView);
		assertEquals(View.GONE, view(R.id.readerNoWifi).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.readerViewLarge).getVisibility());
		click(view(R.id.readerViewLarge));
		idleFor(1000);
		assertEquals("PreaderViewLargeImage", activity.pageNavigator.currentPageName());
		assertEquals("1/1", ((TextView) view(R.id.readerViewLargeImagePage)).getText().toString());
		back();
		assertEquals("Preader", activity.pageNavigator.currentPageName());
	}

	/** J35: on a screen the picture fits 1:1, a double tap on the large image, with no zoom saved yet, leaves it as it is. */
	@Test
	@Config(qualifiers = "w300dp-h400dp-mdpi")
	public void doubleTapOnALargeImageShownOneToOne() throws Exception {
		// At mdpi one dp is one pixel, so the screen is 300 × 400 px; mapRadius(1) of 1 means the
		// image matrix scales by 1.
		openReader();
		tapZone(0.9f, 0.5f);
		click(view(R.id.readerViewLarge));
		idleFor(1000);
		assertEquals("PreaderViewLargeImage", activity.pageNavigator.currentPageName());
		ImageView image = view(R.id.readerViewLargeImage);
		assertEquals(1f, image.getImageMatrix().mapRadius(1f), 0.001f);
		// Two taps at the screen centre, with no idling between, form a double tap.
		for (int i = 0; i < 2; i++) {
			touch(image, MotionEvent.ACTION_DOWN, 150, 200);
			touch(image, MotionEvent.ACTION_UP, 150, 200);
		}
		idleFor(500);
		assertEquals(1f, image.getImageMatrix().mapRadius(1f), 0.001f);
		assertEquals("PreaderViewLargeImage", activity.pageNavigator.currentPageName());
	}

	/** J35 in roll mode: the held-back image's row offers to load it; loaded, its zoom button opens it large. */
	@Test
	public void heldBackImageInRollLoadsOnTapAndOpensLarge() throws Exception {
		openReader();
		// Row 1 of the roll list is the image row; its first child holds the load button as its
		// second child.
		ViewGroup row = (ViewGroup) reader.rollList.getChildAt(1);
		TextView load = (TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(1);
		assertTrue(load.getText().toString().startsWith("加载图片（"));
		// The reader loads no images within 150 ms (real time) of its last look; a user takes longer to tap.
		long shown = System.currentTimeMillis();
		waitFor("a moment", () -> System.currentTimeMillis() - shown > 200);
		click(load);
		// Once loaded, the image replaces the placeholder and the row's second child is the zoom
		// button.
		assertTrue(row.getChildAt(0) instanceof ImageView);
		click(row.getChildAt(1));
		idleFor(1000);
		assertEquals("PreaderViewLargeImage", activity.pageNavigator.currentPageName());
		assertEquals("1/1", ((TextView) view(R.id.readerViewLargeImagePage)).getText().toString());
	}

	/** J36: the clock comes up within 30 s; the battery broadcast shows the level and charging state. */
	@Test
	public void batteryAndClock() throws Exception {
		openReader();
		TextView time = view(R.id.readerTime);
		assertEquals(View.VISIBLE, time.getVisibility());
		// Advances 30 s of looper time so the clock's update has run.
		idleFor(30000);
		assertTrue(time.getText().toString(), time.getText().toString().matches("\\d\\d:\\d\\d"));
		// Status 2 is BatteryManager's charging status, so the icon must switch to the charging
		// drawable.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("status", 2));
		idle();
		assertEquals(View.VISIBLE, view(R.id.readerBatteryPercent).getVisibility());
		assertEquals("42%", ((TextView) view(R.id.readerBatteryPercent)).getText().toString());
		assertEquals(R.drawable.battery_charging, Shadows.shadowOf(((ImageView) view(R.id.readerBatteryBk)).getDrawable()).getCreatedFromResId());
	}

	/** J37 by locale: a first start in Taiwan turns traditional script on; the book and its chapter show in it. */
	@Test
	public void taiwanLocaleShowsTraditionalText() throws Exception {
		// A first start in this locale has already turned traditional script on.
		assertTrue(prefs().getBoolean("readTraditional", false));
		openReader();
		assertEquals("星海的見習魔導士", ((TextView) view(R.id.bookTitle)).getText().toString());
		assertTrue(pageText(), pageText().contains("碼頭") && pageText().contains("燈"));
	}

	/** J37: the locale is applied once only; a choice made after it stays. */
	@Test
	public void taiwanLocaleIsAppliedOnce() throws Exception {
		// Both the saved preference and the app's settings keep the user's later choice.
		assertFalse(prefs().getBoolean("readTraditional", true));
		assertFalse(activity.appSettings.readTraditional);
	}

	/** J37 by setting: the switch reached from the reader's menu shows the chapter in traditional script once the reader is reopened. */
	@Test
	public void traditionalSettingTakesEffectOnReopening() throws Exception {
		openReader();
		tapZone(0.5f, 0.5f);
		click(view(R.id.readerMenuBu));
		click(view(R.id.readerMenuSetting));
		idleFor(1000);
		assertEquals("Psetting", activity.pageNavigator.currentPageName());
		// Toggles traditional script from the settings page, saving readTraditional at once.
		click(view(R.id.settingReadTroditional));
		assertTrue(prefs().getBoolean("readTraditional", false));
		// The first back leaves the settings page and the second leaves the reader.
		back();
		back();
		assertEquals("Pbook", activity.pageNavigator.currentPageName());
		click(view(R.id.bookReadBu));
		waitForChapter();
		// The reopened chapter shows in traditional script.
		assertTrue(pageText(), pageText().contains("碼頭") && pageText().contains("燈"));
	}
}
