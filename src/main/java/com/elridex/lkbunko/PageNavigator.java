/*
 * Keeps a stack of full-screen page views inside one FrameLayout, using parallel lists of views,
 * names and ids, and animates the moves between them. switchPage, reached directly or through
 * pushPage, hides the current view, appends the new one with a fresh id and slides it in. popPage
 * drops the top entry, shows the one below and runs cleanup for the page being left. It then
 * applies any state saved with putState under the revealed page's id. A bitmap of the screen
 * stands in for the leaving page so it can slide out, and Umeng analytics is told of each page
 * start and end.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elridex.lib.DeletePopup;
import com.elridex.lib.Settings2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PageNavigator {

	public BookshelfPage homePage;
	public LoginPanel loginPage;
	public ProfilePage profilePage;
	public BindPage bindPage;
	public UnbindPage unbindPage;
	public BookDetailPage bookPage;
	public com.elridex.lib.BookshelfStore bookshelfStore;
	public BookListPage listPage;
	public com.elridex.lib.HistoryStore historyStore;
	public ChapterSelector reader;
	public LargeImageController imageViewer;
	public ForgetPasswordPanel forgetPage;
	public ChangePasswordPanel2 forgetChangePage;
	public ChangePasswordPanel changePasswordPage;
	public DownloadPage downloadPage;
	public DownloadDetailPage downloadDetailPage;
	public RegisterPanel registerPage;
	public MyPage myPage;
	public SpecialListView specialPage;
	public NoticePage noticePage;
	public ReportPanel reportPage;
	public CommentListController commentListPage;
	public CommentReplyPanel commentReplyPage;
	public com.elridex.lib.PostPopup replyInputBox;
	public com.elridex.lib.CommentPopup commentPopup;
	public NickPage nickPage;
	public MyCommentPage myCommentPage;

	public Activity activity;
	public FrameLayout container;
	public DisplayMetrics displayMetrics;
	public Settings2 appConfig;
	public IndexPageView indexPage;
	public int statusBarHeight;
	private View currentView;
	private String currentPage;
	private int restoredPageId;
	private Object restoredState;
	/**
	 * views, pageNames and pageIds are parallel: index i of each describes the same stacked page,
	 * so every push or pop changes all three.
	 */
	private ArrayList<View> views = new ArrayList<>();
	private ArrayList<String> pageNames = new ArrayList<>();
	private ArrayList<Integer> pageIds = new ArrayList<>();
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Object> pageStates = new HashMap<Integer, Object>();
	private View globalNightView;
	private ImageView snapshotView;
	private Bitmap snapshot;
	private Animation flipLeftIn;
	private Animation flipRightOut;
	private Animation flipRightOutKeep;
	private Animation flipLeftOut;
	private Animation flipLeftOutKeep;
	private Animation flipRightIn;
	public InputMethodManager inputMethodManager;
	public DeletePopup deletePopup;

	/**
	 * The animation listeners keep this true while flipLeftIn or flipRightOut runs, and popPage
	 * ignores any pop while it is true.
	 */
	Boolean animating = false;
	public long lastAnimStart;
	/**
	 * pageCounter is the source of page ids. switchPage increments it before each push, so pushed
	 * pages get 1, 2, 3 and so on, while addPage entries get 0.
	 */
	private int pageCounter = 0;

	public PageNavigator(Activity activity, FrameLayout container, int statusBarHeight, Settings2 appConfig) {
		this.activity = activity;
		displayMetrics = this.activity.getResources()
				.getDisplayMetrics();
		this.container = container;
		this.statusBarHeight = statusBarHeight;
		this.appConfig = appConfig;
		globalNightView = container.findViewById(R.id.globalNight);
		snapshotView = (ImageView) container.findViewById(R.id.tcv);
		inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Only flipLeftIn and flipRightOut carry listeners, so only those two drive animating.
		flipLeftIn = AnimationUtils.loadAnimation(activity, R.drawable.flip_left_in);
		flipRightOut = AnimationUtils.loadAnimation(activity, R.drawable.flip_right_out);
		// The Keep variants load the same animations but set fill-after, so the snapshot view
		// stays where the animation ends instead of jumping back.
		flipRightOutKeep = AnimationUtils.loadAnimation(activity, R.drawable.flip_right_out);
		flipRightOutKeep.setFillAfter(true);
		flipLeftIn.setAnimationListener(new PageAnimationListener(this));
		flipRightOut.setAnimationListener(new FlipAnimationListener(this));

		flipLeftOut = AnimationUtils.loadAnimation(activity, R.drawable.flip_left_out);
		flipLeftOutKeep = AnimationUtils.loadAnimation(activity, R.drawable.flip_left_out);
		flipLeftOutKeep.setFillAfter(true);
		flipRightIn = AnimationUtils.loadAnimation(activity, R.drawable.flip_right_in);

		// Only these helpers are built here, each given a back-reference to this navigator; the
		// other page fields are not set in this constructor.
		specialPage = new SpecialListView();
		specialPage.host = this;
		noticePage = new NoticePage();
		noticePage.pageHost = this;
		reportPage = new ReportPanel();
		reportPage.pageHost = this;
		commentListPage = new CommentListController();
		commentListPage.pageNavigator = this;
		commentReplyPage = new CommentReplyPanel();
		commentReplyPage.host = this;
		replyInputBox = new com.elridex.lib.PostPopup();
		replyInputBox.pageNavigator = this;
		commentPopup = new com.elridex.lib.CommentPopup();
		commentPopup.host = this;
		nickPage = new NickPage();
		nickPage.pageHost = this;
		myCommentPage = new MyCommentPage();
		myCommentPage.host = this;

		deletePopup = new DeletePopup(this);
	}

	/**
	 * indexOfPage returns -1 for an absent name, which removePage ignores, so removing a page that
	 * is not stacked does nothing.
	 */
	private void removePageNamed(String name) {
		removePage(indexOfPage(name));
	}

	/**
	 * The drawing cache is copied into a new bitmap because turning caching off afterwards
	 * discards the cache the copy came from.
	 */
	private void takeSnapshot() {
		container.bringChildToFront(snapshotView);
		snapshot = null;
		View view = container.getRootView();
		view.setDrawingCacheEnabled(true);
		snapshot = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		snapshotView.setImageBitmap(snapshot);
		snapshotView.setVisibility(View.VISIBLE);
		// Raising the night overlay again keeps it above the snapshot that was just moved to the
		// front.
		if (appConfig.globalNight) {
			container.bringChildToFront(globalNightView);
		}
	}

	/**
	 * With replace false, pages with the same name can coexist, and indexOfPage then finds the
	 * lowest one.
	 */
	public int pushPage(View view, String name, boolean replace) {
		// When replace is set, a page with the same name is removed before pushing. Returns the
		// new page's id.
		if (replace) {
			removePageNamed(name);
		}
		return switchPage(view, name);
	}

	/**
	 * Names are compared with ==, so a match needs the very String instance that was stored, such
	 * as the same literal. The search runs from the bottom of the stack and returns the first
	 * match, or -1.
	 */
	public int indexOfPage(String name) {
		int count = pageNames.size();
		int i = 0;
		while (i < count) {
			if (pageNames.get(i) == name) {
				return i;
			}
			++i;
		}
		return -1;
	}

	public void resetAnimating() {
		animating = false;
	}

	/**
	 * Removes the entry from all three lists without changing visibility, currentView or
	 * currentPage; a negative index is ignored.
	 */
	public void removePage(int index) {
		if (index < 0) {
			return;
		}
		views.remove(index);
		pageNames.remove(index);
		pageIds.remove(index);
	}

	/**
	 * popPage applies this state when the page with this id is revealed again, for Pbook and
	 * Plist, and removes the entry whatever the page name.
	 */
	public void putState(int pageId, Object state) {
		pageStates.put(pageId, state);
	}

	/**
	 * Records a page without any animation or visibility change and with id 0, so a later
	 * switchPage has a current page to leave.
	 */
	public void addPage(View view, String name) {
		MobclickAgent.onPageStart(name);
		MobclickAgent.onPageEnd(currentPage);
		currentView = view;
		currentPage = name;
		views.add(view);
		pageNames.add(name);
		pageIds.add(0);
	}

	/**
	 * Clearing animating and cancelling the running animations first keeps popPage's animating
	 * guard from rejecting the pop.
	 */
	public void back(boolean cancelAnimation) {
		if (cancelAnimation) {
			animating = false;
			try {
				flipLeftIn.cancel();
				flipRightOut.cancel();
			}
			catch (Exception exception) {}
		}
		popPage();
	}

	/**
	 * currentPage must already be set, as by addPage, or equals throws a NullPointerException.
	 */
	public int switchPage(View topView, String newName) {
		if (appConfig.globalNight) {
			container.bringChildToFront(globalNightView);
		}
		MobclickAgent.onPageStart(newName);
		MobclickAgent.onPageEnd(currentPage);
		// When the new page has the same name as the current one, a snapshot image slides out in
		// place of the old view; the old view is then hidden and topView is shown.
		if (currentPage.equals(newName)) {
			// In landscape reading, any snapshot is cleared and no slide-out is run for the old
			// page.
			if (newName.equals("Preader") && appConfig.readLand) {
				clearSnapshot();
			}
			if (!appConfig.noAnime) {
				if (newName.equals("Preader") && appConfig.readLand) {
					clearSnapshot();
				} else {
					takeSnapshot();
					snapshotView.startAnimation(flipLeftOutKeep);
				}
			}
			currentView.setVisibility(View.GONE);
		} else {
			if (newName.equals("Preader") && appConfig.readLand) {
				clearSnapshot();
			}
			if (!appConfig.noAnime) {
				currentView.startAnimation(flipLeftOut);
			}
			currentView.setVisibility(View.GONE);
		}
		currentView = topView;
		currentPage = newName;
		views.add(topView);
		pageNames.add(newName);
		// Ids only ever grow, so saved state stored under one page's id cannot attach to a later
		// page.
		pageCounter++;
		pageIds.add(pageCounter);

		currentView.setVisibility(View.VISIBLE);
		if (!appConfig.noAnime) {
			currentView.startAnimation(flipLeftIn);
		}
		// The caller can pass this id to putState.
		return pageCounter;
	}

	public boolean isAnimating() {
		return this.animating;
	}

	public String currentPageName() {
		return currentPage;
	}

	public void showOverlay() {
		globalNightView.setVisibility(View.VISIBLE);
		container.bringChildToFront(globalNightView);
	}

	public void hideOverlay() {
		globalNightView.setVisibility(View.GONE);
	}

	/**
	 * A null snapshot makes recycle throw, which is ignored; setting the empty drawable drops the
	 * view's hold on the recycled bitmap.
	 */
	public void clearSnapshot() {
		snapshotView.setVisibility(View.GONE);
		try {
			snapshot.recycle();
		}
		catch (Exception e) {}
		snapshotView.setImageResource(R.drawable.empty);
	}

	@SuppressLint("NewApi")
	public void popPage() {
		// The main page sits at the bottom and is never popped. This comparison is again by
		// reference, and pops are dropped while an animation runs.
		if (currentPage == "Pmain" || currentView == null || animating) {
			return;
		}
		MobclickAgent.onPageEnd(currentPage);
		if (!appConfig.noAnime) {
			if (currentPage.equals("Preader") && appConfig.readLand) {
				clearSnapshot();
			}
			else {
				takeSnapshot();
			}
		}
		currentView.setVisibility(View.GONE);
		// Views and ids are popped here, but pageNames keeps the leaving page's name until after
		// the cleanup switch, which switches on currentPage, still that name.
		views.remove(views.size() - 1);
		pageIds.remove(pageIds.size() - 1);
		currentView = views.get(views.size() - 1);
		// restoredPageId is the id of the page now revealed, used further down to look up its
		// saved state.
		restoredPageId = pageIds.get(pageIds.size() - 1);
		if (!appConfig.noAnime) {
			currentView.startAnimation(flipRightIn);
			// The revealed page slides in while the snapshot of the leaving page slides out, held
			// at its end position by fill-after.
			snapshotView.startAnimation(flipRightOutKeep);
		}
		currentView.setVisibility(View.VISIBLE);
		try {
			// Cleanup for the page being left; any exception, such as a call on a page field that
			// was never set, is swallowed so the pop still completes.
			switch (currentPage) {
			case "Plogin": {
				loginPage.reset();
				inputMethodManager.hideSoftInputFromWindow(this.activity.getWindow().getDecorView()
						.getWindowToken(), 0);
				break;
			}
			case "Pdownload": {
				downloadPage.clearAll();
				break;
			}
			case "PcommentReply": {
				commentReplyPage.resetToGuest();
				break;
			}
			case "PcommentList": {
				commentListPage.showTitle();
				break;
			}
			case "Psetting": {
				// On leaving settings, the current chapter is reopened if the read mode changed or
				// if titleHidden no longer matches noAnime, but only while a reader is on the
				// stack.
				if (!reader.modeName.equals(appConfig.readMode)
						&& pageNames.indexOf("Preader") != -1) {
					reader.hideMenu();
					reader.showLoading();
					reader.releaseChapter();
					reader.openPage(reader.chapterIndex);
				}
				if (reader.titleHidden != appConfig.noAnime
						&& pageNames.indexOf("Preader") != -1) {
					reader.showLoading();
					reader.releaseChapter();
					reader.openPageDelayed(reader.chapterIndex);
				}
				if (!reader.reloading) break;
				reader.reloading = false;
				reader.showTapZonesTemporarily();
				break;
			}
			case "Pspeical": {
				specialPage.reset();
				break;
			}
			case "Preg": {
				registerPage.reset();
				inputMethodManager.hideSoftInputFromWindow(this.activity.getWindow().getDecorView()
						.getWindowToken(), 0);
				break;
			}
			case "Pbind": {
				bindPage.reset();
				inputMethodManager.hideSoftInputFromWindow(this.activity.getWindow().getDecorView()
						.getWindowToken(), 0);
				break;
			}
			case "Pbook": {
				bookPage.clearPage();
				break;
			}
			case "Plist": {
				listPage.resetState();
				break;
			}
			case "Pnick": {
				inputMethodManager.hideSoftInputFromWindow(this.activity.getWindow().getDecorView()
						.getWindowToken(), 0);
				break;
			}
			case "PforgetChange": {
				forgetChangePage.reset();
				inputMethodManager.hideSoftInputFromWindow(this.activity.getWindow().getDecorView()
						.getWindowToken(), 0);
				break;
			}
			case "PreaderViewLargeImage": {
				imageViewer.reset();
				break;
			}
			case "PdownloadDetail": {
				downloadPage.clearAll();
				downloadPage.buildList();
				this.downloadDetailPage.clearVolumes();
				break;
			}
			case "PmyComment": {
				myCommentPage.reset();
				break;
			}
			case "Pchange": {
				changePasswordPage.clear();
				inputMethodManager.hideSoftInputFromWindow(this.activity.getWindow().getDecorView()
						.getWindowToken(), 0);
				break;
			}
			case "Pforget": {
				forgetPage.reset();
				break;
			}
			case "Preader": {
				// Leaving the reader restores normal window flags, system UI visibility and
				// portrait orientation, saves progress, releases the chapter and refreshes the
				// book page's read button.
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// setSystemUiVisibility exists only from API level 11, hence the check for greater
				// than 10.
				if (Build.VERSION.SDK_INT > 10) {
					activity.getWindow().getDecorView()
							.setSystemUiVisibility(appConfig.systemUiVisibility);
				}
				if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				reader.saveProgress();
				reader.releaseChapter();
				reader.clearPendingText();
				bookPage.updateReadButton();
				break;
			}
			case "Preport": {
				reportPage.reset();
				inputMethodManager.hideSoftInputFromWindow(this.activity.getWindow().getDecorView()
						.getWindowToken(), 0);
				break;
			}
			case "Punbind": {
				unbindPage.clearState();
				inputMethodManager.hideSoftInputFromWindow(this.activity.getWindow().getDecorView()
						.getWindowToken(), 0);
			}
			}
		}
		catch (Exception exception) {}
		pageNames.remove(pageNames.size() - 1);
		currentPage = pageNames.get(pageNames.size() - 1);
		// The saved state is fetched for the revealed page. A failed cast is swallowed, and the
		// entry is removed either way.
		if ((restoredState = pageStates.get(restoredPageId)) != null) {
			try {
				switch (currentPage) {
				case "Pbook": {
					bookPage.setBookData((JSONObject) restoredState, restoredPageId);
					break;
				}
				case "Plist": {
					listPage.restoreState((JSONObject) restoredState, restoredPageId);
				}
				}
			}
			catch (Exception e) {
			} 
			pageStates.remove(restoredPageId);
		}
		try {
			// Returning to the main page refreshes it by its current mode.
			switch (currentPage) {
				case "Pmain": {
					homePage.refreshByMode();
					break;
				}
			}
		}
		catch (Exception exception) {}
	}

}
