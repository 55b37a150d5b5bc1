/*
 * Runs the app's single activity. onCreate sets up analytics, preferences, the image loader and
 * window chrome, and inflates the three swipeable main tabs. It then builds the page controllers
 * and links them through public fields, so PageNavigator can push and pop pages over rootLayout.
 * Input is routed centrally: dispatchTouchEvent feeds a fling detector and a pinch detector that
 * pop pages or turn reader chapters, and onKeyDown maps back, menu, volume and page keys by the
 * current page name. Avatar editing is a chain of activity results (pick, then crop) that ends in
 * an upload. The wiring order in onCreate matters because later controllers are handed references
 * to earlier ones.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elridex.lib.AfadingFls;
import com.elridex.lib.BookshelfStore;
import com.elridex.lib.DownloadManager;
import com.elridex.lib.HistoryStore;
import com.elridex.lib.NetworkMonitor;
import com.elridex.lib.Settings2;
import com.elridex.lib.SharePopup;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.Locale;

import org.apache.http.entity.StringEntity;

/**
 * Implements OnGestureListener so that onFling below, fed from dispatchTouchEvent, drives
 * back-swipes and reader chapter changes.
 */
public class MainActivity extends Activity implements GestureDetector.OnGestureListener {
	/* app status */
	public PageNavigator pageNavigator; // 屏幕滑动控制
	/**
	 * Shared services created in onCreate and handed to the controllers; each stays null until
	 * onCreate reaches its construction.
	 */
	public Settings2 appSettings; // 用户设置
	public DownloadManager storage; // 取得保存文件等相关
	public BookshelfStore bookshelfStore; // 书架储存
	public HistoryStore historyStore;
	public SharePopup sharePopup;
	public NetworkMonitor networkMonitor; 

	private Display display;
	DisplayMetrics displayMetrics;
	public SharedPreferences prefs;
	/**
	 * One editor instance is passed to Settings2, DownloadManager, BookshelfStore, HistoryStore
	 * and the book and list pages, so all of them write through the same editor.
	 */
	public SharedPreferences.Editor prefsEditor;
	NotificationManager notificationManager;

	
	private com.loopj.android.http.AsyncHttpClient httpClient;
	/**
	 * Stays 0 below API 19, because getStatusBarHeight only reads the system dimension from that
	 * level on.
	 */
	private int statusBarHeight = 0;

	
	/*
	 * UI Widgets 
	 */
	private ViewPager mainPager; // 把手机屏幕当pager的主视图
	private View bookshelfPage, indexPage, searchPage; // pager内的页面
	/**
	 * Index 0 is the shelf, 1 the index page and 2 the search page, matching the setCurrentItem
	 * numbers used by tabClick.
	 */
	View[] pages; 
	/* 滑动窗口 */
	private FrameLayout rootLayout; // 存放其他层的层
	private LinearLayout mainLayout; // 第一个页面根ViewLayout
	ImageView topBarIndicator; // 顶部滑动
	/**
	 * One third of the display width, used both for the tab buttons and for the indicator width.
	 */
	int tabWidth;
	RelativeLayout.LayoutParams indicatorParams; 
	/* 手势监听 */
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	/**
	 * Negative by construction: on a 1080 px wide screen it is (int)(0 - 0.35 * 1080) = -378, and
	 * onFling compares against both this value and its absolute value.
	 */
	private int swipeThreshold;
	
	
	/**
	 * Built late in onCreate and registered on the navigator as its image viewer.
	 */
	public LargeImageController largeImageController;
	
	
	/* UI Controllers */
	public IndexPageView indexController; // 主页
	public BookshelfPage shelfController; // 书架
	public SearchPopup searchController; // 搜索
	public BookListPage listController; // 列表
	public BookDetailPage bookController; // 内容页面
	public VolListView volListView; // 目录


	public LoginPanel loginPanel;
	public ForgetPasswordPanel forgetPasswordPanel;
	public ChangePasswordPanel2 forgetChangePanel;
	public ChangePasswordPanel changePasswordPanel;
	public RegisterPanel registerPanel;
	public MyPage myPage;
	public ProfilePage profileController;
	public BindPage bindController;
	public UnbindPage unbindPage;
	public AboutUsPage aboutUsPage;
	public SettingsPanel settingsPanel;
	public DownloadPage downloadPage;
	public DownloadDetailPage downloadDetailController;
	public ChapterSelector readerController;

	/**
	 * Everything from here to the splash request runs once per activity instance, and several
	 * steps depend on the ones before them.
	 */
	@Override
	@SuppressLint({"InflateParams", "NewApi"})
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FeedbackPush.getInstance(MainActivity.this).init(false);
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(true);
		MobclickAgent.openActivityDurationTrack(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		
		// downloadReceiver is a field initializer, so it already exists here; onDestroy
		// unregisters it.
		registerReceiver(downloadReceiver, new IntentFilter("download_n_click"));

		// The same preferences file backs Settings2, the stores and the download manager.
		prefs = getSharedPreferences("com.elridex.lkbunko.shareobject", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		scaleDetector = new ScaleGestureDetector(this, new ScaleListener());

		displayMetrics = getResources().getDisplayMetrics();

		display = getWindowManager().getDefaultDisplay();
		
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				

		httpClient = new com.loopj.android.http.AsyncHttpClient();
		swipeThreshold = (int) (0 - 0.35 * (float)(displayMetrics.widthPixels));

		// The image loader is initialised before any controller is built, since the pages load
		// images. The settings are a 100 MB disk cache, MD5-derived file names and LIFO ordering,
		// so the most recently requested images start first.
		ImageLoaderConfiguration.Builder imageConfig = new ImageLoaderConfiguration.Builder(this);
		imageConfig.threadPriority(3);
		imageConfig.denyCacheImageMultipleSizesInMemory();
		imageConfig.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
		imageConfig.diskCacheSize(100 * 1024 * 1024);
		imageConfig.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(imageConfig.build());
		
		// requestWindowFeature must come before setContentView; Android throws if a window feature
		// is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);
		
		if (AfadingFls.isAvailable()) {
			AfadingFls.apply(getWindow().getDecorView());
		}

		rootLayout = (FrameLayout) findViewById(R.id.root);

		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setNavigationBarColor(Color.BLACK);
		}

		gestureDetector = new GestureDetector(this, this);
		
		// statusBarHeight is read before applyStatusBarInset, which copies it into the spacer
		// views, and before the overlay panels below receive it.
		statusBarHeight = getStatusBarHeight();
		initPages();
		applyStatusBarInset();

		int width = display.getWidth();
		mainLayout = (LinearLayout) findViewById(R.id.Pmain);

		/** init prefs */
		appSettings = new Settings2(prefs, prefsEditor);
		// A logged-in user whose nickname is still the placeholder string gets the user name
		// instead, and this is persisted at once.
		if (appSettings.logined && appSettings.nickName.equals("未登录")) {
			appSettings.nickName = appSettings.userName;
			appSettings.saveUser();
		}

		// getSystemUiVisibility exists from API 11, hence the version gate.
		if (Build.VERSION.SDK_INT > 10) {
			appSettings.systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
		}
		// Traditional script is switched on only for a Taiwan or Hong Kong locale, and
		// autoSetTraditional then stops the check from running again. For other locales the flag
		// stays false and the check repeats on every launch. Any exception leaves the settings
		// untouched.
		if (!appSettings.autoSetTraditional) {
			try {
				String country = Locale.getDefault().getCountry().toLowerCase(Locale.getDefault());
				if (country.equals("tw") || country.equals("hk")) {
					appSettings.readTraditional = true;
					appSettings.autoSetTraditional = true;
					appSettings.saveTroditional();
				}
			} catch (Exception ex) {
			}
		}
		// The Bundle.getString overload with a default value is API 12. Missing manifest metadata
		// makes metaData null, which lands in the catch and sets "unexcept".
		if (Build.VERSION.SDK_INT >= 12) {
			try {
				ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
				appSettings.channel = appInfo.metaData.getString("UMENG_CHANNEL","unknown");
			} catch (Exception ex) {
				appSettings.channel = "unexcept";
			}
		} else {
			appSettings.channel = "unexcept";
		}
		try {
			// If the package lookup fails, both fields keep their Settings2 values; versionName is
			// passed to AboutUsPage further down.
			appSettings.buildNumber = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			appSettings.versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " (beta)";
		} catch (Exception ex) {
		}
		// When the reader does not follow system brightness, the stored percentage is applied with
		// a floor of 5. For example, 0 gives 0.05 and 60 gives 0.6.
		if (!appSettings.readerSysLight) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = Math.max(5, appSettings.readerLightValue) / 100f;
			getWindow().setAttributes(lp);
		}

		
		// The navigator needs appSettings, so it is created after them. The main layout is
		// registered as "Pmain", the name the touch and key handlers treat as the bottom page.
		pageNavigator = new PageNavigator(this, rootLayout, statusBarHeight, appSettings);
		pageNavigator.addPage(mainLayout, "Pmain");

		// Rounded to the nearest pixel: 1080 * 0.333 + 0.5 = 360.14, giving 360. The three buttons
		// sit at left margins 0, tabWidth and 2 * tabWidth, each 55dp tall (165 px at density 3).
		tabWidth = (int) (width * 0.333f + 0.5f);
		RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(
				tabWidth, (int) (55 * displayMetrics.density + 0.5f));
		findViewById(R.id.topBarBu1).setLayoutParams(topBarParams);
		View topBu2 = findViewById(R.id.topBarBu2);
		topBarParams = new RelativeLayout.LayoutParams(tabWidth,
				(int) (55 * displayMetrics.density + 0.5f));
		topBarParams.setMargins(tabWidth, 0, 0, 0);
		topBu2.setLayoutParams(topBarParams);
		View topBu3 = findViewById(R.id.topBarBu3);
		topBarParams = new RelativeLayout.LayoutParams(tabWidth, (int) (55 * displayMetrics.density + 0.5f));
		topBarParams.setMargins(tabWidth + tabWidth, 0, 0, 0);
		topBu3.setLayoutParams(topBarParams);
		topBarIndicator = (ImageView) findViewById(R.id.topBarBar);
		// The indicator is 3dp tall with a 52dp top margin, so it covers the bottom 3dp of the
		// 55dp bar. Its params are kept in a field rather than a local.
		indicatorParams = new RelativeLayout.LayoutParams(tabWidth, (int) (3 * displayMetrics.density + 0.5f));
		indicatorParams.setMargins(0, (int) (52 * displayMetrics.density), 0, 0);
		topBarIndicator.setLayoutParams(indicatorParams);

		networkMonitor = new NetworkMonitor(this);

		if (appSettings.globalNight) {
			pageNavigator.showOverlay();
		}

		// Screens narrower than 800 px use a different small-image suffix.
		if (displayMetrics.widthPixels < 800) {
			appSettings.smallImageSuffix = "!min200";
		}

		// Below API 14 both suffixes get "jpg" appended, after the narrow-screen choice above has
		// been made.
		if (Build.VERSION.SDK_INT < 14) {
			appSettings.smallImageSuffix += "jpg";
			appSettings.mediumImageSuffix += "jpg";
		}
		
		// The download manager must exist before the avatar upload below, because uploadAvatar
		// reads storage.rootPath.
		storage = new DownloadManager(this, notificationManager, appSettings, prefs, prefsEditor);
		storage.pageNavigator = pageNavigator;
		// A pending avatar upload is retried at startup only for a logged-in user; otherwise the
		// pending flag is cleared.
		if (appSettings.isUploadAvatar()) {
			if (!appSettings.logined) {
				appSettings.setUploadAvatar(false);
			} else {
				uploadAvatar();
			}
		}
		
		sharePopup = new SharePopup(this, appSettings);
		sharePopup.pageNavigator = pageNavigator;
		
		// loadData runs before the bookshelf and history stores exist, so the index page has only
		// the navigator, settings and storage at this point.
		indexController = new IndexPageView(this, indexPage);
		indexController.pageController = pageNavigator;
		indexController.appConfig = appSettings;
		indexController.cacheStore = storage;
		indexController.loadData();
		pageNavigator.indexPage = indexController;
		
		bookshelfStore = new BookshelfStore(prefs, prefsEditor);
		bookshelfStore.bookCache = storage;
		pageNavigator.bookshelfStore = bookshelfStore;
		storage.libraryStore = bookshelfStore;
		
		historyStore = new HistoryStore(prefs, prefsEditor);
		pageNavigator.historyStore = historyStore;
		historyStore.app = appSettings;
		
		// With an empty shelf the pager opens on the index tab instead of the shelf.
		if (bookshelfStore.getBookshelfSize() == 0) {
			mainPager.setCurrentItem(1);
		}

		// From here each controller is constructed, given the services it reads, and registered on
		// the navigator and on the controllers that open it. A controller must be created before
		// the lines that assign it elsewhere.
		shelfController = new BookshelfPage(this, bookshelfPage, appSettings, notificationManager);
		shelfController.bookRepository = bookshelfStore;
		shelfController.historyStore = historyStore;
		shelfController.downloadManager = storage;
		shelfController.networkMonitor = networkMonitor;
		pageNavigator.homePage = shelfController;
		shelfController.refreshByMode();

		if (appSettings.logined) {
			shelfController.refreshAvatar();
		}

		// Unlike the panels, the search page gets readStatusBarHeight, which does not depend on
		// the API level.
		searchController = new SearchPopup(this, searchPage, readStatusBarHeight(), appSettings);
		searchController.host = pageNavigator;
		searchController.showCategories();

		listController = new BookListPage(this);
		listController.pageStack = pageNavigator;
		listController.appConfig = appSettings;
		listController.prefs = prefs;
		listController.downloadManager = storage;
		listController.bookshelf = bookshelfStore;
		pageNavigator.listPage = listController;
		searchController.resultController = listController;
		shelfController.bookListPage = listController;
		indexController.booklistOpener = listController;
		// specialPage already exists on the navigator at this point; it only receives the list
		// page here.
		pageNavigator.specialPage.listPage = listController;

		bookController = new BookDetailPage(this, appSettings);
		bookController.navigator = pageNavigator;
		pageNavigator.bookPage = bookController;
		searchController.bookPage = bookController;
		listController.bookPage = bookController;
		shelfController.bookDetailPage = bookController;
		indexController.bookOpener = bookController;
		sharePopup.bookPage = bookController;
		// bookPage is a static field, so the book page is shared by every DownloadManager
		// instance, not only storage.
		DownloadManager.bookPage = bookController;
		bookController.networkMonitor = networkMonitor;
		bookController.listPage = listController;
		bookController.cacheStore = storage;
		bookController.favoriteStore = bookshelfStore;
		bookController.sharePopup = sharePopup;
		bookController.prefs = prefs;
		bookController.prefsEditor = prefsEditor;

		// Overlay panels from here on take rootLayout and statusBarHeight, so they are laid out
		// inside the same root frame as the main layout.
		volListView = new VolListView(this, rootLayout, statusBarHeight);
		volListView.host = pageNavigator;
		volListView.config = appSettings;
		volListView.detailPage = bookController;
		bookController.volList = volListView;
		
		loginPanel = new LoginPanel(this, rootLayout, statusBarHeight);
		loginPanel.host = pageNavigator;
		loginPanel.account = appSettings;
		loginPanel.bookshelfPage = shelfController;
		pageNavigator.loginPage = loginPanel;
		shelfController.guestPanel = loginPanel;
		forgetPasswordPanel = new ForgetPasswordPanel(this, rootLayout, statusBarHeight);
		forgetPasswordPanel.pageManager = pageNavigator;
		pageNavigator.forgetPage = forgetPasswordPanel;
		loginPanel.forgetPanel = forgetPasswordPanel;
		forgetChangePanel = new ChangePasswordPanel2(this, rootLayout, statusBarHeight);
		forgetChangePanel.pageManager = pageNavigator;
		pageNavigator.forgetChangePage = forgetChangePanel;
		changePasswordPanel = new ChangePasswordPanel(this, rootLayout, statusBarHeight);
		changePasswordPanel.navigator = pageNavigator;
		changePasswordPanel.api = appSettings;
		pageNavigator.changePasswordPage = changePasswordPanel;
		registerPanel = new RegisterPanel(this, rootLayout, statusBarHeight);
		registerPanel.navigator = pageNavigator;
		registerPanel.settings = appSettings;
		pageNavigator.registerPage = registerPanel;
		loginPanel.registerPanel = registerPanel;
		myPage = new MyPage(this, rootLayout, statusBarHeight);
		myPage.navigator = pageNavigator;
		myPage.userInfo = appSettings;
		myPage.loginPage = loginPanel;
		myPage.favorites = bookshelfStore;
		pageNavigator.myPage = myPage;
		loginPanel.myPage = myPage;
		shelfController.accountPanel = myPage;

		profileController = new ProfilePage(this, rootLayout, statusBarHeight);
		profileController.navigator = pageNavigator;
		profileController.storage = storage;
		profileController.user = appSettings;
		profileController.bookshelfPage = shelfController;
		profileController.myPage = myPage;
		pageNavigator.profilePage = profileController;
		myPage.profilePage = profileController;
		shelfController.bindNoticeHandler = profileController;
		bindController = new BindPage(this, rootLayout, statusBarHeight);
		bindController.pageHost = pageNavigator;
		pageNavigator.bindPage = bindController;
		profileController.bindPage = bindController;
		unbindPage = new UnbindPage(this, rootLayout, statusBarHeight);
		unbindPage.app = pageNavigator;
		pageNavigator.unbindPage = unbindPage;
		// Receives versionName as computed above, with " (beta)" appended when the package lookup
		// succeeded.
		aboutUsPage = new AboutUsPage(this, rootLayout, statusBarHeight, appSettings.versionName);
		aboutUsPage.parent = pageNavigator;
		myPage.aboutusPage = aboutUsPage;
		settingsPanel = new SettingsPanel(this, rootLayout, statusBarHeight);
		settingsPanel.host = pageNavigator;
		settingsPanel.settings = appSettings;
		myPage.settingPage = settingsPanel;
		bookController.settingsPanel = settingsPanel;
		
		downloadPage = new DownloadPage(this, rootLayout, statusBarHeight);
		downloadPage.switcher = pageNavigator;
		downloadPage.downloadManager = storage;
		downloadPage.settings = appSettings;
		pageNavigator.downloadPage = downloadPage;
		storage.downloadPage = downloadPage;
		myPage.downloadPage = downloadPage;
		bookController.downloadPage = downloadPage;
		shelfController.downloadPage = downloadPage;
		
		downloadDetailController = new DownloadDetailPage(this, rootLayout, statusBarHeight);
		downloadDetailController.navigator = pageNavigator;
		downloadDetailController.downloadManager = storage;
		downloadDetailController.bookDetailPage = bookController;
		pageNavigator.downloadDetailPage = downloadDetailController;
		storage.downloadDetailPage = downloadDetailController;
		downloadPage.detailPage = downloadDetailController;

		
		// The reader is wired last because it takes the settings panel, volume list, book page,
		// share popup and stores built above, and then registers itself back on several of them.
		readerController = new ChapterSelector(this, rootLayout, statusBarHeight);
		readerController.pageNavigator = pageNavigator;
		readerController.network = networkMonitor;
		readerController.settings = appSettings;
		readerController.settingsPage = settingsPanel;
		readerController.volumeList = volListView;
		readerController.bookDetail = bookController;
		readerController.offlineCache = storage;
		readerController.progressReporter = bookshelfStore;
		readerController.sharePopup = sharePopup;
		pageNavigator.reader = readerController;
		bookController.reader = readerController;
		volListView.chapterHandler = readerController;
		sharePopup.reader = readerController;

		largeImageController = new LargeImageController(this, rootLayout);
		largeImageController.pageNavigator = pageNavigator;
		pageNavigator.imageViewer = largeImageController;

		// Deep link handling opens the book named by the "bookid" query parameter. A plain launch
		// has no data, so uri is null and the exception is swallowed, as is a non-numeric id from
		// Long.valueOf. The second argument is true only when no "Pbook" page is on the navigator
		// yet.
		try {
			Uri uri = getIntent().getData();
			String bookId = uri.getQueryParameter("bookid");
			if (bookId != null && !bookId.equals("")) {
				if (pageNavigator.indexOfPage("Pbook") == -1) {
					bookController.openBook(Long.valueOf(bookId),true);
				} else {
					bookController.openBook(Long.valueOf(bookId),false);
				}
			}
		} catch (Exception ex) {
		}


		// The same "{}" string is passed to sign and sent as the request body; a failure
		// building the request only means no splash response.
		httpClient.addHeader("_sfhash",appSettings.sign("{}"));
		try {
			// addHeader above sets the header on the client itself, so later requests through
			// httpClient, such as the avatar upload, also carry it.
			httpClient.post(null, appSettings.apiBaseUrl + "splash_screen", new StringEntity("{}", "utf-8"), "text/plain", splashCallback);
		} catch (Exception ex) {
		}
	}

	/**
	 * Starts the system crop activity for a 300x300 square JPEG written to rootPath/avatar.jpg,
	 * with request code 1. The current avatar is first moved to avatar.jpg.bak so that a cancelled
	 * crop can be undone in onActivityResult.
	 */
	public void cropAvatar(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		// Backups rotate: an old .bak is deleted, then the current avatar.jpg becomes the new
		// .bak, leaving the output path free for the crop.
		File avatar_crop = new File(storage.rootPath + "avatar.jpg");
		File avatar_bak = new File(storage.rootPath + "avatar.jpg.bak");
		if (avatar_bak.exists())
			avatar_bak.delete();
		if (avatar_crop.exists())
			avatar_crop.renameTo(avatar_bak);
		intent.putExtra("output", Uri.parse("file://" + avatar_crop.getPath()));
		startActivityForResult(intent, 1);
	}

	/**
	 * Returns 0 below API 19. applyStatusBarInset only makes the status bar translucent or
	 * transparent from API 19 on, so older layouts need no spacer.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		if (Build.VERSION.SDK_INT >= 19) {
            int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
		return result;
	}

	/**
	 * Reads the same system dimension with no API check; 0 if the resource is not found.
	 */
	public int readStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Posts the cropped avatar with the user id and token as a multipart request, and
	 * avatarCallback handles the response. A missing or empty file clears the pending flag. An
	 * exception while building the request sets it again, so onCreate retries at the next launch.
	 */
	public void uploadAvatar() {
		File avatar_crop = new File(storage.rootPath + "avatar.jpg");
		if (avatar_crop.exists() && avatar_crop.length() > 0) {
			com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
			try {
				params.put("avatar", avatar_crop);
				params.put("uid", appSettings.userId);
				params.put("token", appSettings.token);
				httpClient.post(appSettings.uaUrl, params, avatarCallback);
			} catch (Exception ex) {
				appSettings.setUploadAvatar(true);
			}
		} else {
			appSettings.setUploadAvatar(false);
		}
	}
	
	/**
	 * Pinch gestures in the reader toggle its menu. The gesture must end within 500 ms of its
	 * start: spreading the fingers by more than 100 px hides the menu, and pinching in by more
	 * than 100 px shows it. For example, a span going from 200 to 350 px in 300 ms gives +150 and
	 * hides the menu.
	 */
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		private boolean inReader = false;
		private long startTime;
		private float startSpan;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// The reader state is captured once at the start of the gesture, and onScaleEnd uses
			// that state even if the page changes in between.
			if (pageNavigator.currentPageName() != "Preader") {
				inReader = false;
			} else {
				inReader = true;
				startTime = System.currentTimeMillis();
				startSpan = detector.getCurrentSpan();
			}
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			if (inReader &&
				System.currentTimeMillis()-startTime < 500) {
				if (detector.getCurrentSpan()-startSpan > 100) {
					readerController.hideMenuIfShown();
				} else if (detector.getCurrentSpan()-startSpan < -100) {
					readerController.showMenuIfHidden();
				}
			}
		}
	}
	
	/**
	 * Both detectors see every event before the view hierarchy, so swipes and pinches work over
	 * any page. Any exception is swallowed, and the event is then reported as not handled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean t = false;
		try {
			gestureDetector.onTouchEvent(ev);
			scaleDetector.onTouchEvent(ev);
			t = super.dispatchTouchEvent(ev);
		} catch (Exception ex) { }
		return t;
	}
	
	/**
	 * Request 0 is an image pick, whose result is passed on to cropAvatar. Request 1 is the crop.
	 * resultCode is not checked: a null intent is treated as a cancelled crop.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri;
		File tmp, tmpbak;
		switch (requestCode) {
			case 0:
				try {
					uri = data.getData();
					cropAvatar(uri);
				} catch (java.lang.NullPointerException e) {
				}
				break;
			case 1:
				if (data != null) {
					tmp = new File(storage.rootPath + "avatar.jpg");
					if (tmp.exists()) {
						// The settings are updated and saved before the shelf, my page and profile
						// refreshes that follow. Those refreshes only run for views that are
						// already initialised.
						appSettings.avatarUrl = "1";
						appSettings.saveUser();
		
						shelfController.avatarLoaded = false;
						shelfController.refreshAvatar();
		
						if (myPage.initialized) {
							myPage.refreshProfile();
						}
		
						if (profileController.viewBuilt) {
							profileController.refresh();
						}
						// The pending flag is set before the upload, so the upload is retried on
						// the next launch unless uploadAvatar's own paths clear it.
						appSettings.setUploadAvatar(true);
						uploadAvatar();
					} else {
						Toast.makeText(MainActivity.this, "头像处理失败，请重试", Toast.LENGTH_LONG).show();
					}
				} else {
					// On cancel, the backup made in cropAvatar is moved back over any partial
					// output. The early return skips super.onActivityResult.
					tmp = new File(storage.rootPath + "avatar.jpg");
					tmpbak = new File(storage.rootPath + "avatar.jpg.bak");
					if (tmp.exists()) tmp.delete();
					tmpbak.renameTo(tmp);
					return;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// Tap zones are rebuilt because screen dimensions change with the configuration;
			// failures, for example before the reader has built its views, are ignored.
			readerController.buildTapZones();
		} catch (Exception ex) { }
	}

	/**
	 * Inflates the three tab pages with mainPager as their layout parent but not attached
	 * (attachToRoot is false); the adapter built from this activity supplies them to the pager.
	 * Must run before the controllers in onCreate, which receive these views.
	 */
	private void initPages() {
		mainPager = (ViewPager) findViewById(R.id.mainViewPager);
		getLayoutInflater();
	    LayoutInflater inflater = LayoutInflater.from(this);

		bookshelfPage = inflater.inflate(R.layout.page_bookshelf, mainPager, false);
		indexPage = inflater.inflate(R.layout.page_index, mainPager, false);
		searchPage = inflater.inflate(R.layout.page_search, mainPager, false);

		pages = new View[3];
		pages[0] = bookshelfPage;
		pages[1] = indexPage;
		pages[2] = searchPage;

		MainPagerAdapter adapter = new MainPagerAdapter(this);
		mainPager.setOnPageChangeListener(new MainPageChangeListener(this));
		mainPager.setAdapter(adapter);
	}

	/**
	 * Shared click handler for views in the layouts. Tab buttons are ignored while the navigator
	 * animates, and with noAnime set they jump without a smooth scroll. Search icons and their
	 * titles open system categories 1 to 3, or the special page for the fourth. Every back button
	 * pops the top page.
	 */
	public void tabClick(View view) {
		switch (view.getId()) {
		case R.id.topBarBu1:
			if (!pageNavigator.isAnimating()) {
				if (appSettings.noAnime) {
					mainPager.setCurrentItem(0, false);
				} else {
					mainPager.setCurrentItem(0);
				}
			}
			break;
		case R.id.topBarBu2:
			if (!pageNavigator.isAnimating()) {
				if (appSettings.noAnime) {
					mainPager.setCurrentItem(1, false);
				} else {
					mainPager.setCurrentItem(1);
				}
			}
			break;
		case R.id.topBarBu3:
			if (!pageNavigator.isAnimating()) {
				if (appSettings.noAnime) {
					mainPager.setCurrentItem(2, false);
				} else {
					mainPager.setCurrentItem(2);
				}
			}
			break;
		case R.id.pageSearchIcon1:
		case R.id.pageSearchIcon1Title:
			listController.openList("syscat", 1);
			break;
		case R.id.pageSearchIcon2:
		case R.id.pageSearchIcon2Title:
			listController.openList("syscat", 2);
			break;
		case R.id.pageSearchIcon3:
		case R.id.pageSearchIcon3Title:
			listController.openList("syscat", 3);
			break;
		case R.id.pageSearchIcon4:
		case R.id.pageSearchIcon4Title:
			pageNavigator.specialPage.loadFirstPage();
			break;

		case R.id.downloadDetailView:
			bookController.openBook(downloadDetailController.bookId,true);
			break;
		case R.id.forgetBackBu:
		case R.id.downloadDetailBackBu:
		case R.id.loginBackBu:
		case R.id.regBackBu:
		case R.id.bindBackBu:
		case R.id.unbindBackBu:
		case R.id.profileBackBu:
		case R.id.forgetChangeBackBu:
		case R.id.changeBackBu:
		case R.id.myCommentBackBu:
		case R.id.myBackBu:
		case R.id.readerBackBu:
		case R.id.commentReplyBackBu:
		case R.id.commentListBackBu:
		case R.id.settingBackBu:
		case R.id.aboutusBackBu:
		case R.id.downloadBackBu:
		case R.id.bookBackBu:
		case R.id.listBackBu:
		case R.id.noticeBackBu:
		case R.id.reportBackBu:
		case R.id.readerViewLargeImageBackBu:
		case R.id.speicalBackBu:
		case R.id.vollistBackBu:
			pageNavigator.popPage();
			break;
		case R.id.nickBackBu:
			pageNavigator.popPage();
			break;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A fling whose vertical travel exceeds |swipeThreshold| is ignored. Otherwise, on a 1080 px
	 * screen (threshold -378), a fling from x=100 to x=600 gives -500 < -378 and counts as a
	 * back-swipe, while one from x=600 to x=100 gives +500 > 378 and counts as a forward swipe.
	 */
	@Override
	public boolean onFling(MotionEvent start, MotionEvent end, float velocityX,float velocityY) {
		if (Math.abs(start.getY()-end.getY()) > Math.abs(swipeThreshold))
			return false;
		if (start.getX() - end.getX() < swipeThreshold){
			// Back-swipe is ignored while a transition animates, when the comment pager is off its
			// first tab, in the large image viewer, on the main page, and on a book page whose
			// volScrollTouched flag is set.
			if (!pageNavigator.isAnimating()
					&& !(pageNavigator.currentPageName().equals("PmyComment") && pageNavigator.myCommentPage.pager.getCurrentItem() != 0)
					&& !pageNavigator.currentPageName().equals("PreaderViewLargeImage")
					&& pageNavigator.currentPageName() != "Pmain"
					&& !(pageNavigator.currentPageName() == "Pbook" && bookController.volScrollTouched)) {
				// In the reader a back-swipe never pops the page; it goes to the previous chapter
				// only on page 1 in page mode while no chapter is loading.
				if (pageNavigator.currentPageName() == "Preader") {
					if (readerController.pageNumber == 1
							&& appSettings.readMode.equals("page")
							&& !readerController.chapterLoading) {
						readerController.prevChapter();
					}
				} else {
					pageNavigator.popPage();
				}
			}
		} else {
			// A forward swipe acts only in the reader, in page mode, once the page has loaded and
			// no chapter is loading.
			if (start.getX() - end.getX() > Math.abs(swipeThreshold)){
				if (!pageNavigator.isAnimating()
					&& !pageNavigator.currentPageName().equals("PreaderViewLargeImage")
					&& pageNavigator.currentPageName() == "Preader"
					&& readerController.pageLoaded 
					&& appSettings.readMode.equals("page")
					&& !readerController.chapterLoading) {
						readerController.nextChapter();
				}
			}
		}
		// Always false, and dispatchTouchEvent ignores the detector result anyway, so views still
		// get the same events.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registerReceiver call in onCreate.
		unregisterReceiver(downloadReceiver);
		// The reader registers its battery receiver when its views are first built, if ever.
		try {
			unregisterReceiver(readerController.batteryReceiver);
		} catch (Exception e) {
		}
		// cancelAll removes every notification this app has posted, including download
		// notifications.
		notificationManager.cancelAll();
	}

	/**
	 * State for the double-back exit: presses more than 2000 ms apart restart the count.
	 */
	private int backPressCount = 0;
	private long lastBackTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu toggles the reader menu; other pages fall through to default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (pageNavigator.currentPageName().equals("Preader")) {
				if (readerController.menuVisible) {
					readerController.hideMenu();
				} else {
					readerController.showMenu();
				}
		        return true;
			}
			return super.onKeyUp(keyCode, event);
		case KeyEvent.KEYCODE_BACK:
			// Back closes the innermost layer first: comment menu, reply box, delete popup, then
			// a page's own popup, and only then the page itself.
			if (pageNavigator.isAnimating()) return false;
			// Overlays on the navigator are checked before any page, so one back press closes only
			// the topmost one.
			if (pageNavigator.commentPopup.showing) {
				pageNavigator.commentPopup.dismiss();
				return true;
			}
			if (pageNavigator.replyInputBox.showing) {
				pageNavigator.replyInputBox.hide();
				return true;
			}
			if (pageNavigator.deletePopup.showing) {
				pageNavigator.deletePopup.hide();
				return true;
			}
			// Pages with their own popups close the popup first; only a page with nothing open is
			// popped.
			if (pageNavigator.currentPageName() != "Pmain") {
				if (pageNavigator.currentPageName() == "Pbook" && bookController.active) {
					bookController.closePopups();
				} else if (pageNavigator.currentPageName() == "Plist" && listController.visible) {
					listController.dismissPopups();
				} else if (pageNavigator.currentPageName() == "Pprofile" && profileController.popupShowing) {
					profileController.dismissPopup();
				} else if (pageNavigator.currentPageName() == "Pdownload" && downloadPage.popupShowing) {
					downloadPage.dismissPopup();
				} else if (pageNavigator.currentPageName() == "Preader" && readerController.busy) {
					readerController.closeReader();
				} else if (pageNavigator.currentPageName() == "Psetting" && settingsPanel.visible) {
					settingsPanel.dismiss();
				} else {
					pageNavigator.popPage();
				}
			} else {
				// On the main page, back first dismisses the shelf's long-press popup.
				if (pageNavigator.currentPageName() == "Pmain" && shelfController.longPressing) {
					shelfController.dismissPopup();
				} else {
                    // double click back to exit.
					if (appSettings.baka) {
						// With two presses at 0 ms and 1500 ms, the first shows the toast (count
						// 1) and the second finishes (count 2). If the second press comes at 2500
						// ms, the count resets to 0 and then becomes 1, so the toast shows again.
						if (System.currentTimeMillis() - lastBackTime >= 2000) {
							backPressCount = 0;
						}
						lastBackTime = System.currentTimeMillis();

						backPressCount++;
						if (backPressCount > 1) {
                            finish();
						} else {
							Toast.makeText(MainActivity.this, "再按一次返回键退出轻之文库", Toast.LENGTH_SHORT).show();
						}
					} else {
						// Without the double-press setting, back on the main page sends the task
						// to the background instead of finishing the activity.
						moveTaskToBack(true);
					}
				}
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys turn pages only in the reader with volumeKeys enabled; otherwise they
			// change the volume as usual.
			if (pageNavigator.currentPageName().equals("Preader") && appSettings.volumeKeys) {
				readerController.prevPage();
				return true;
			}
			return super.onKeyUp(keyCode, event);
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (pageNavigator.currentPageName().equals("Preader") && appSettings.volumeKeys) {
				readerController.nextPage();
				return true;
			}
			return super.onKeyUp(keyCode, event);
		// Page up and down always turn pages in the reader, with no setting required.
		case KeyEvent.KEYCODE_PAGE_UP:
			if (pageNavigator.currentPageName().equals("Preader")) {
				readerController.prevPage();
				return true;
			}
			return super.onKeyUp(keyCode, event);
		case KeyEvent.KEYCODE_PAGE_DOWN:
			if (pageNavigator.currentPageName().equals("Preader")) {
				readerController.nextPage();
				return true;
			}
			return super.onKeyUp(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key-ups for volume are consumed in the same reader state as their key-downs, so neither
		// half of the press reaches default handling.
		if (pageNavigator.currentPageName() == "Preader" && appSettings.volumeKeys) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_VOLUME_UP:
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					return true;
				default:
					return super.onKeyUp(keyCode, event);
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking is paired with onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// With readDeep set, returning to the reader reopens its menu. Exceptions here are
			// ignored so that the analytics call still runs.
			if (pageNavigator.currentPageName().equals("Preader") && appSettings.readDeep) {
				readerController.showMenu();
			}
		} catch (Exception ex) { }
		MobclickAgent.onResume(this);
	}

	/**
	 * A field initializer, so it is constructed with the activity, before onCreate registers it.
	 */
	private BroadcastReceiver downloadReceiver = new DownloadClickReceiver(this);

    /**
     * API above 19 gets a transparent status bar drawn by the window, with content laid out
     * beneath it. API 19 uses a translucent status flag. Older levels change no flags, and the
     * spacers get height 0 from statusBarHeight.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public void applyStatusBarInset() {
        if (Build.VERSION.SDK_INT > 19) {
            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT == 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        View spacer1 = findViewById(R.id.statusBarBackground), spacer2 = findViewById(R.id.statusBarBackground2), spacer3 = findViewById(R.id.statusBarBackground3);
        ViewGroup.LayoutParams params1 = spacer1.getLayoutParams(), params2 = spacer2.getLayoutParams(), params3 = spacer3.getLayoutParams();

        // The three spacer heights are written into their existing LayoutParams objects.
        int height = this.statusBarHeight;
        params3.height = height;
        params2.height = height;
        params1.height = height;
    }

    /**
     * Field initializers, so both handlers exist before onCreate and uploadAvatar post with them.
     */
    private com.loopj.android.http.AsyncHttpResponseHandler splashCallback = new UpdateCheckResponseHandler(this);
    private com.loopj.android.http.AsyncHttpResponseHandler avatarCallback = new AvatarUploadHandler(this);
}
