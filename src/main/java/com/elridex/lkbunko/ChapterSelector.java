/*
 * Runs a book's chapter reader. The constructor prepares display metrics, image options, an HTTP
 * client and the shared end-of-chapter views. loadChapter is the entry point: it builds the reader
 * views once through initViews, pushes the "Preader" page, applies the day or night theme, saves
 * progress, and gets the chapter text from a posted local loader, from prefetched text, or from a
 * signed read_pure request. loadChapterText splits that text at [[...]] markers and hands the
 * parts to renderRollChapter (a scrolling list) or renderPageChapter (a ViewPager). Image rows and
 * pages share three reusable ImageViews, tracked by slotImageIndexes and visibleIndexes.
 * releaseChapter clears the per-chapter state before another chapter opens.
 */
package com.elridex.lkbunko;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.lib.BookshelfStore;
import com.elridex.lib.DownloadManager;
import com.elridex.lib.MyScrollView;
import com.elridex.lib.NetworkMonitor;
import com.elridex.lib.Settings2;
import com.elridex.lib.SharePopup;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.spreada.utils.chinese.ZHConverter;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * One instance owns every reader view and all per-chapter state. Its methods touch views directly,
 * so Android requires them to run on the main thread. The public collaborators (settings,
 * pageNavigator, bookDetail, network, progressReporter, offlineCache, sharePopup) are never
 * assigned here, so callers must set them before loadChapter runs.
 */
@SuppressLint("HandlerLeak")
public class ChapterSelector {

	// Activity ambient state captured at construction.
	Activity activity;
	/**
	 * Parent layout. initViews inflates the reader into it and then adds the reader view to it
	 * explicitly.
	 */
	private FrameLayout container;
	int statusBarHeight;
	/**
	 * Set to 70% of the screen height in pixels. For example, a screen 1920 px tall gives 1344.
	 */
	int maxImageWidth;

	private Toast toast;
	public VolListView volumeList;

	public Settings2 settings;
	protected ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private DisplayImageOptions localImageOptions;
	AsyncHttpClient requestClient;
	public PageNavigator pageNavigator;

	// Header / chrome views.
	private View statusBarBackground;
	private RelativeLayout topGroup;
	private TextView menuSettingButton;
	private TextView menuRgbButton;
	private TextView menuShareButton;
	private TextView titleView;
	TextView pagerText;
	private ImageView dayButton;
	private ImageView nightButton;
	ImageView fontAButton;
	private ImageView volumeButton;
	SeekBar pageSeekBar;
	RelativeLayout pageControl;
	private LinearLayout bottomGroup;
	private ImageView backButton;
	private ImageView menuButton;
	private TextView titleSmallView;
	private View batteryView;
	private TextView timeText;
	TextView progressText;
	private TextView pageNoText;
	TextView localText;
	private ImageView batteryIcon;
	private TextView batteryPercentText;
	private ImageView viewLargeButton;
	private View smallCoverView;
	ViewPager pager;
	MyScrollView rollScroll;
	LinearLayout rollList;

	// Loading overlay.
	private RelativeLayout loadingLayout;
	private ImageView loadingGifView;
	TextView loadingText;
	private ImageView loadingBackButton;
	private Thread loadThread;
	/**
	 * Runnable started on a new Thread each time renderPageChapter lays out a chapter in page
	 * mode.
	 */
	Runnable pageLoader = new ChapterRenderTask(this);
	View topGroupBk;

	// Battery state receiver.
	BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
	/**
	 * Guards initViews, so inflating the layout, adding it to container and registering
	 * batteryReceiver happen only once per instance.
	 */
	private boolean viewsInitialized = false;
	/**
	 * Battery percentage shown by refreshClock, which also scales the battery bar width by it.
	 */
	int batteryLevel;
	boolean charging = false;
	View globalNightView;

	private AnimatorSet zoomInSet;
	private AnimatorSet zoomOutSet;

	// Page-mode geometry.
	float leftZoneX;
	float rightZoneX;
	float topZoneY;
	float bottomZoneY;
	/**
	 * buildTapZones sets this to 10% of the screen height (0.25 × 0.4). For example, 1920 px gives
	 * 192.
	 */
	double tapThreshold;
	/**
	 * Cached pager height in pixels. Zero means not yet measured: renderPageChapter stores the
	 * first non-zero height, and releaseChapter resets it so the next chapter measures again.
	 */
	private int viewHeight = 0;

	DisplayMetrics metrics;
	private float screenHeightDp;
	float screenHeight;
	public LinearLayout menuGroup;
	public LinearLayout settingPanel;
	private SeekBar sizeSeekBar;
	private SeekBar gapSeekBar;
	private TextView noMoreText;
	private TextView nextChapterButton;
	private DecimalFormat mbFormat;
	TextView swipeTopTip;
	TextView swipeBottomTip;
	LinearLayout noWifiLayout;
	private TextView noWifiButton;
	RelativeLayout renderCover;
	RelativeLayout allLightLayout;
	RelativeLayout sysLightLayout;
	SeekBar lightSeekBar;

	// Chapter content / state.
	int volumeId;
	boolean chapterReady = false;
	/**
	 * A value of -2 makes renderPageChapter turn restoreRatio into a character offset and then
	 * switch to 1. prevChapter passes -1.
	 */
	int restoreMode;
	public String modeName = "";
	int chapterId;
	String sourceType;
	public boolean pageLoaded = false;
	/**
	 * True while an open call asks for a saved position. renderRollChapter then posts
	 * ScrollRestoreRunnable instead of scrolling to the top, and loadChapter skips its
	 * start-of-chapter progress save.
	 */
	boolean pendingScrollRestore;
	public boolean chapterLoading = false;
	private String chapterTitle;
	/**
	 * Fraction of the chapter, below 1.0, given to openChapterAtProgress.
	 */
	double restoreRatio;
	JSONObject currentChapter;
	String chapterText;

	/**
	 * One view per pager page. The casts in the theme methods treat untagged pages as TextViews
	 * and pages tagged readerIsImage as RelativeLayouts whose first child is the image.
	 */
	ArrayList<View> pageViews;
	/**
	 * Ordered text and bracketed segments from loadChapterText. Image descriptors start with
	 * "IMG,".
	 */
	ArrayList<String> contentParts;
	public ArrayList<String> imageUrls;
	/**
	 * For each roll image row, the rollList child count right after that row was added, which is
	 * its 1-based position. loadVisibleImages subtracts 1 to get the child index.
	 */
	private ArrayList<Integer> imageRollIndexes;
	public ArrayList<JSONObject> chapterList = new ArrayList<JSONObject>();
	public boolean active = false;

	/**
	 * Prefetch request for the next chapter. loadChapterText cancels the previous one before
	 * starting another, so only the latest is kept.
	 */
	private RequestHandle pureRequest;
	/**
	 * 1-based index of the current page. refreshPageIndicator treats 0 as "no page yet".
	 */
	public int pageNumber = 1;
	int pageCount = 0;

	ObjectAnimator topTipSlide;

	ObjectAnimator bottomTipSlide;

	ObjectAnimator rollListSlide;
	
	PopupWindow rgbPopup;
	private RelativeLayout rgbWhiteOption;
	private RelativeLayout rgbYellowOption;
	private RelativeLayout rgbGreenOption;
	private RelativeLayout rgbBlueOption;
	private RelativeLayout rgbPinkOption;
	private RelativeLayout rgbGrayOption;
	
	/**
	 * Day palette. Index 0 is used for page and bar backgrounds, 1 for jrViewA/B, and 5 for
	 * image-row backgrounds.
	 */
	String[] lightColors = {"#e1e1e1", "#c9caca", "#b5b5b6", "#f1f1f1", "#484443", "#dcdddd", "#727171"};
	/**
	 * Night palette. Index 0 is for backgrounds, 1 for jrViewA/B, 2 for status text and the
	 * battery, 3 for the loading, roll and page backgrounds, 4 for body text, 5 for image rows,
	 * and 6 for titles and swipe tips. Unlike the day theme, readerBg does not pick from it.
	 */
	String[] darkColors = {"#202426", "#25292b", "#515B60", "#191b1d", "#6B818C", "#282e33", "#ffffff"};
	// index 0..5
	Integer[] backgroundDrawables = { R.drawable.rbg_w, R.drawable.rbg_y, R.drawable.rbg_g, R.drawable.rbg_b, R.drawable.allwhite, R.drawable.allblack };
	// index 0..5
	String[] bodyTextColors = { "#484443", "#635549", "#444c42", "#466060", "#000000", "#cccccc" };
	// index 0..5
	String[] infoColors = { "#b5b5b6", "#ABA18F", "#7C9899", "#889385", "#666666", "#999999" };
	// index 0..5
	String[] titleColors = { "#727171", "#ABA18F", "#7C9899", "#889385", "#333333", "#777777" };

	/**
	 * renderRollChapter resets both flags to this loaded, idle state each time it builds a roll.
	 */
	boolean rollLoaded = true;
	boolean rollLoading = false;
	/**
	 * loadChapter picks both tips from whether the chapter is the first or the last one.
	 */
	String prevTip = "";
	String nextTip = "";
	
	/**
	 * clearBusy and closeReader are the only places in this class that clear it.
	 */
	public boolean busy = false;
	private View jrViewA;
	private View jrViewB;
	public BookDetailPage bookDetail;
	public NetworkMonitor network;
	public BookshelfStore progressReporter;
	public SharePopup sharePopup;
	public DownloadManager offlineCache;
	public SettingsPanel settingsPage;
	/**
	 * -1 while no chapter is open. loadChapter reads the real id from the chapter JSON, and
	 * releaseChapter resets it.
	 */
	int bookId = -1;
	private ObjectAnimator zoomInX;
	private ObjectAnimator zoomOutX;
	private ObjectAnimator zoomInY;
	private ObjectAnimator zoomOutY;
	/**
	 * Sum of the lengths of contentParts. renderPageChapter multiplies it by restoreRatio to get a
	 * character offset to restore.
	 */
	long totalChars;
	ArrayList<String> chapterQueue;
	com.loopj.android.http.AsyncHttpResponseHandler chapterCallback = new ChapterResponseHandler(this);
	private com.loopj.android.http.AsyncHttpResponseHandler pureCallback = new SecondaryTextResponseHandler(this);
	public boolean menuVisible = false;
	int rollScrollBase;
	private int lineHeight;
	private Future<?> tickFuture;
	public View pageView;
	private Animation fadeIn;
	private Animation fadeOut;
	View popupCoverView;
	float tipHeight;
	int textWidth;
	/**
	 * Three ImageViews reused for all images, which keeps at most three bitmaps attached at once.
	 */
	private ImageView[] imageSlots = new ImageView[3];
	/**
	 * Row or page index that each slot currently shows, or -1 if the slot is empty.
	 */
	private int[] slotImageIndexes = {-1, -1, -1};
	/**
	 * Up to three indexes that must keep their images. findFreeImageSlot never reuses a slot that
	 * holds one of them.
	 */
	int[] visibleIndexes = {-1, -1, -1};
	/**
	 * Static, so it is shared by all instances. Each constructor shuts the old pool down and
	 * replaces it.
	 */
	public static ScheduledExecutorService scheduler;
	private int nextSlot = 0;
	/**
	 * Static, and each constructor overwrites it.
	 */
	static DecimalFormat percentFormat;
	int shownPageCount;
	
	private SeekBar.OnSeekBarChangeListener lightListener = new LightSeekListener(this);
	private SeekBar.OnSeekBarChangeListener sizeListener = new SizeSeekListener(this);
	DecimalFormat oneDecimalFormat = new DecimalFormat("###.0");
	/**
	 * Character offset to restore after page splitting, or -1 when nothing is pending. resetReader
	 * fills it from the current page's readerRenderFillCount tag.
	 */
	long pendingProgress = -1L;
	private SeekBar.OnSeekBarChangeListener gapListener = new FontScaleSeekListener(this);
	/**
	 * keepScreenOn stamps this whenever the keep-screen-on setting is active.
	 */
	long lastUserActionTime = 0L;
	private Runnable screenOnTimeout = new ScreenOnTimeoutRunnable(this);
	boolean screenFlagSet = false;
	// Set by the left-hand switch; popping "Psetting" then shows the tap zones once.
	public boolean reloading = false;
	/**
	 * Together with the 150 ms check in loadVisibleImages, this throttles roll image loading.
	 * releaseChapter resets it to 0 so the first pass of a new chapter runs at once.
	 */
	private long lastImageLoadTime = 0L;
	/**
	 * Joined child indexes of the image rows found on the last pass. When the key has not changed,
	 * loadVisibleImages does no work.
	 */
	private String lastVisibleKey = "";
	private View.OnClickListener rgbPopupClickListener = new DismissSettingsListener(this);
	int bgChoice = 0;
	Handler uiHandler = new ChapterLoadHandler(this);
	int linesPerPage;
	TextPaint textPaint;
	/**
	 * Prefetched text of the next chapter and its chapid. loadChapter uses the text only when
	 * pendingChapterId equals the chapid being opened and the text is non-null.
	 */
	String pendingText = null;
	int pendingChapterId = -1;
	/**
	 * Position in bookDetail.chapters of the open chapter.
	 */
	public int chapterIndex = 0;
	RelativeLayout.LayoutParams rollParams;
	public boolean titleHidden = false;
	private PagerAdapter pagerAdapter = new ChapterPagerAdapter(this);
	/**
	 * hideMenu shows localText only when this is true.
	 */
	boolean localTagShown;
	RequestHandle chapterRequest;
	
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	private View.OnClickListener imageClickListener = new ImageClickListener(this);
	/**
	 * Fraction of the screen height left after 200 dp. For example, 640 dp gives 440/640 = 0.6875.
	 * The pager zooms down to this scale while the menu is shown.
	 */
	private float pageScale;
	private View.OnClickListener reloadClickListener = new RemoveViewClickListener(this);

	/**
	 * Captures display metrics and creates the HTTP client, image options, animations and the two
	 * end-of-roll views. No reader layout is inflated here; that waits for initViews, which
	 * loadChapter calls.
	 */
	@SuppressLint("NewApi")
	public ChapterSelector(final Activity activity, FrameLayout container, int statusBarHeight) {
		this.activity = activity;
		this.container = container;
		this.statusBarHeight = statusBarHeight;
		metrics = activity.getResources().getDisplayMetrics();
		// Screen height in dp. For example, 1920 px at density 3 gives 640.
		screenHeightDp = metrics.heightPixels / metrics.density;
		mbFormat = new DecimalFormat("0.00");
		imageLoader = ImageLoader.getInstance();
		// Network images are cached on disk. Local file images (localImageOptions) skip both
		// caches.
		imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(false).build();
		localImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(false).cacheInMemory(false).build();
		requestClient = new AsyncHttpClient();
		maxImageWidth = (int) (0.7 * metrics.heightPixels);
		percentFormat = new DecimalFormat("0.00");
		// Shrink factor for the pager while the menu is shown; see the pageScale field.
		pageScale = (screenHeightDp - 200.0f) / screenHeightDp;
		fadeIn = AnimationUtils.loadAnimation(activity, R.drawable.fade_in);
		fadeOut = AnimationUtils.loadAnimation(activity, R.drawable.fade_out);
		// Each construction shuts the previous pool down, then creates a fresh one and replaces the
		// static reference.
		if (scheduler != null) scheduler.shutdown();
		scheduler = Executors.newScheduledThreadPool(2);

		// Roll layout: screen height minus 200 dp tall, pushed down 95 dp. For example, 640 dp
		// gives a 440 dp tall area.
		rollParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) ((screenHeightDp - 200.0f) * metrics.density));
		rollParams.setMargins(0, (int) (95.0f * metrics.density), 0,
				0);
		// Shared by nextChapterButton and noMoreText: 40 dp tall with 15 dp above and below. These
		// two views are created once and moved between chapters.
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (40.0f * metrics.density));
		params.setMargins(0, (int) (15.0f * metrics.density), 0,
				(int) (15.0f * metrics.density));
		nextChapterButton = new TextView(activity);
		// 1314 marks the next-chapter button inside the roll list
		nextChapterButton.setId(1314);
		nextChapterButton.setGravity(Gravity.CENTER);
		nextChapterButton.setText("下一话");
		nextChapterButton.setBackgroundResource(R.drawable.favbu);
		nextChapterButton.setTextColor(Color.parseColor("#00b08c"));
		nextChapterButton.setTextSize(16.0f);
		nextChapterButton.setLayoutParams(params);
		// The same button object is reused for every chapter. renderRollChapter removes it before
		// adding it again.
		nextChapterButton.setOnClickListener(new ReaderClickListener(this));
		noMoreText = new TextView(activity);
		noMoreText.setGravity(Gravity.CENTER);
		noMoreText.setTextSize(16.0f);
		noMoreText.setText("= 没有更多内容啦 =");
		noMoreText.setTextColor(Color.parseColor("#3e3a39"));
		noMoreText.setLayoutParams(params);
	}

	/**
	 * Prefetch the next chapter's text, then split the current text into
	 * parts and render it in roll or page mode.
	 */
	final void loadChapterText() {
		// Does nothing unless the reader page is on top of the navigator.
		if (pageNavigator.currentPageName().equals("Preader")) {
			if (this.settings.readLand) {
				this.pageNavigator.clearSnapshot();
			}
			try {
				// Prefetches the next chapter only if one exists. For example, with 10 chapters
				// and chapterIndex 9 there is no prefetch.
				if (this.chapterIndex + 1 < this.bookDetail.chapters.length()) {
					// The catch also covers the first call, when pureRequest is still null.
					try {
						this.pureRequest.cancel(true);
					} catch (Exception ex) {
					}
					JSONObject storeChap = this.bookDetail.chapters
							.getJSONObject(this.chapterIndex + 1);
					// The body is built by hand and signed with settings.sign. The signature goes
					// into the client-wide _sfhash header just before the post, so it matches this
					// body.
					String jsonBody = "{\"bookid\":" + storeChap.getInt("bookid")
							+ ",\"volid\":" + storeChap.getInt("volid")
							+ ",\"chapid\":" + storeChap.getInt("chapid")
							+ ",\"_ch\":\"" + this.settings.channel
							+ "\",\"_build\":" + this.settings.buildNumber + "}";
					this.requestClient.addHeader("_sfhash", this.settings.sign(jsonBody));
					// The id is recorded and the text cleared before the request. Until the
					// response stores new text, loadChapter cannot match stale text to this
					// chapter.
					this.pendingChapterId = storeChap.getInt("chapid");
					this.pendingText = null;
					this.pureRequest = this.requestClient.post(null,
							this.settings.apiBaseUrl + "read_pure",
							new StringEntity(jsonBody, "utf-8"), "text/plain",
							this.pureCallback);
				}
			} catch (Exception ex) {
				try {
					this.pureRequest.cancel(true);
				} catch (Exception ex2) {
				}
			}
			this.pageView.postDelayed(new RedrawRunnable(this), 30000L);
			// titleHidden follows noAnime. jrViewA/B are shown only when noAnime is set.
			this.titleHidden = this.settings.noAnime;
			if (this.settings.noAnime) {
				this.jrViewA.setVisibility(View.VISIBLE);
				this.jrViewB.setVisibility(View.VISIBLE);
			} else {
				this.jrViewA.setVisibility(View.GONE);
				this.jrViewB.setVisibility(View.GONE);
			}
			// Parse results are rebuilt from scratch, so resetReader can call this again for the
			// same chapter.
			this.totalChars = 0L;
			this.contentParts = new ArrayList<String>();
			this.imageUrls = new ArrayList<String>();
			// chapterText is converted in place with mode 0 when readTraditional is set and mode 1
			// otherwise. A failed conversion is ignored and the text stays as it was.
			if (this.settings.readTraditional) {
				try {
					chapterText = ZHConverter.convert(chapterText, 0);
				} catch (Exception ex) {
				}
			} else {
				try {
					chapterText = ZHConverter.convert(chapterText, 1);
				} catch (Exception ex) {
				}
			}
			// Example: "A[[IMG,p,800,600]]B[[C" splits into "A", "IMG,p,800,600]]B" and "C", which
			// gives the parts A, IMG,p,800,600, B and C. A segment with no "]]", or with nothing
			// after it, adds only its first piece.
			String[] segments = chapterText.split("\\[\\[");
			this.contentParts.add(segments[0]);
			this.totalChars += segments[0].length();
			int segCount = segments.length;
			for (int n = 1; n < segCount; n++) {
				String[] pair = segments[n].split("\\]\\]");
				this.contentParts.add(pair[0]);
				this.totalChars += pair[0].length();
				if (pair.length > 1) {
					this.contentParts.add(pair[1]);
					this.totalChars += pair[1].length();
				}
			}
			this.titleView.setText(this.chapterTitle);
			this.titleSmallView.setText(this.chapterTitle);
			// Any readMode other than "page" renders as a roll.
			if (this.settings.readMode.equals("page")) {
				this.renderPageChapter();
				this.modeName = "page";
			} else {
				this.renderRollChapter();
				this.modeName = "roll";
			}
		}
	}

	/** Build the scrollable roll layout from parsed content parts. */
	@SuppressLint("NewApi")
	private void renderRollChapter() {
		// Builds one child of rollList for each content part. Text parts become TextViews and
		// image parts become sized RelativeLayout rows that loadVisibleImages fills in later.
		this.rollLoaded = true;
		this.rollLoading = false;
		this.swipeTopTip.setVisibility(View.VISIBLE);
		// setY needs API 11 or later. The top tip is parked one tipHeight above the view.
		if (Build.VERSION.SDK_INT > 10) {
			this.swipeTopTip.setY(-this.tipHeight);
		}
		this.swipeBottomTip.setVisibility(View.VISIBLE);
		// Roll mode uses a 0–10000 seek range instead of a page count.
		this.pageSeekBar.setMax(10000);
		this.pager.setVisibility(View.GONE);
		this.smallCoverView.setVisibility(View.GONE);
		this.pageNoText.setVisibility(View.GONE);
		this.rollScroll.setVisibility(View.VISIBLE);
		this.progressText.setText("0.00%");
		this.pagerText.setText("0.00%");
		int total = this.contentParts.size();
		this.imageRollIndexes = new ArrayList<Integer>();
		// Available image width in pixels. For example, 1080 px at density 3 gives 1080 - 60 =
		// 1020.
		int viewWidth = metrics.widthPixels
				- (int) (20.0f * metrics.density);
		for (int p = 0; p < total; p++) {
			// Parts of four characters or fewer are always shown as plain text.
			if (this.contentParts.get(p).length() > 4)
			{
				if (this.contentParts.get(p).subSequence(0, 4).toString().equals("IMG,"))
				{
					// Descriptor fields: [1] is the path, [2] the width, [3] the height and [4]
					// the byte size. The byte size is read only for the mobile-data placeholder
					// label.
					String[] imgData = this.contentParts.get(p).split(",");
					if (imgData.length >= 4)
					{
						// A width of "0" or "" adds no row at all, so that image is dropped from
						// the roll.
						if (imgData[2].equals("0"))
						{
						}
						else if (imgData[2].equals(""))
						{
						}
						else
						{
							// Scales the row height to the view width. For example, viewWidth 1020
							// with an 800×600 image gives scale 1.275 and a row 765 px tall.
							float scale = viewWidth/Float.valueOf(imgData[2]);
							LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(scale * Integer.valueOf(imgData[3])));
							lps.setMargins(0, (int)(10.0f * metrics.density), 0, (int)(10.0f * metrics.density));
							RelativeLayout imgRel = new RelativeLayout(this.activity);
							imgRel.setLayoutParams(lps);
							// With readerIsDay true, the lightColors palette is used, matching
							// applyLightTheme.
							if (this.settings.readerIsDay) {
								imgRel.setBackgroundColor(Color.parseColor(this.lightColors[5]));
							} else {
								imgRel.setBackgroundColor(Color.parseColor(this.darkColors[5]));
							}
							imgRel.setTag(R.id.readerIsImage, true);
							// Offline images are looked up at rootPath/bookId/volumeId/path.
							File lfile = new File(this.offlineCache.rootPath + this.bookId + "/" + this.volumeId + "/" + imgData[1]);
							if (this.sourceType == "local" && lfile.exists())
							{
								this.rollList.addView(imgRel);
								// The count is taken after addView, so the stored value is the
								// row's 1-based position.
								this.imageRollIndexes.add(this.rollList.getChildCount());
								// The tag is "url,width,height". loadVisibleImages splits it on
								// commas and loads field 0.
								imgRel.setTag(R.id.readerImageUrl, "file://" + lfile.getPath() + "," + imgData[2] + "," + imgData[3]);
								this.imageUrls.add("file://" + lfile.getPath() + "," + imgData[2] + "," + imgData[3]);
							}
							else
							{
								// Images load automatically on WiFi or when loadImage is enabled.
								// Otherwise a placeholder with id 1315 is added, which
								// loadVisibleImages skips.
								if (this.network.getNetworkType().equals("WiFi") || this.settings.loadImage)
								{
									this.rollList.addView(imgRel);
									this.imageRollIndexes.add(this.rollList.getChildCount());
								}
								else
								{
									// 1315 marks an image placeholder that waits for a manual load
									imgRel.setId(1315);
									imgRel.setGravity(Gravity.CENTER);
									this.rollList.addView(imgRel);
									this.imageRollIndexes.add(this.rollList.getChildCount());
									LinearLayout linelay = new LinearLayout(this.activity);
									linelay.setOrientation(LinearLayout.VERTICAL);
									RelativeLayout.LayoutParams linelps = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									linelps.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_HORIZONTAL);
									linelps.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.CENTER_VERTICAL);
									linelay.setLayoutParams(linelps);
									linelay.setGravity(Gravity.CENTER);
									imgRel.addView(linelay);
									TextView tipText = new TextView(this.activity);
									tipText.setLayoutParams(linelps);
									tipText.setGravity(Gravity.CENTER);
									tipText.setText("您正在使用移动网络\n请注意用量，避免过度使用\n\n");
									tipText.setTextColor(Color.parseColor("#9fa0a0"));
									tipText.setTextSize(16.0f);
									linelay.addView(tipText);
									TextView butText = new TextView(this.activity);
									RelativeLayout.LayoutParams butlps = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(40.0f * metrics.density));
									butText.setLayoutParams(butlps);
									butText.setGravity(Gravity.CENTER);
									// Converts bytes to MB with two decimals. For example, 1572864
									// bytes gives "1.50".
									butText.setText("加载图片（" + this.mbFormat.format(Long.valueOf(imgData[4]) / 1024f / 1024f) + "MB）");
									butText.setPadding((int)(15.0f * metrics.density), 0, (int)(15.0f * metrics.density), 0);
									if (this.settings.readerIsDay) {
										butText.setBackgroundResource(R.drawable.favbu);
									} else {
										butText.setBackgroundResource(R.drawable.favbu_night);
									}
									butText.setTextColor(Color.parseColor("#00b08c"));
									butText.setTextSize(16.0f);
									butText.setClickable(true);
									butText.setOnClickListener(this.reloadClickListener);
									linelay.addView(butText);
									TextView butTipText = new TextView(this.activity);
									butTipText.setGravity(Gravity.CENTER);
									butTipText.setText("\n\n\n\n在更多设置中可允许使用流量自动下载");
									butTipText.setTextColor(Color.parseColor("#9fa0a0"));
									butTipText.setTextSize(11.0f);
									linelay.addView(butTipText);
								}
								// For remote images sourceType is the URL prefix; loadPendingText
								// sets it to settings.imageBaseUrl.
								imgRel.setTag(R.id.readerImageUrl, this.sourceType + imgData[1] + "," + imgData[2] + "," + imgData[3]);
								this.imageUrls.add(this.sourceType + imgData[1] + "," + imgData[2] + "," + imgData[3]);
							}
						}
					}
				}
				else
				{
					// A non-image part longer than four characters becomes a text row styled like
					// the short parts below.
					TextView textbox = new TextView(this.activity);
					if (this.settings.readerIsDay) {
						textbox.setTextColor(Color.parseColor(this.bodyTextColors[this.settings.readerBg]));
					} else {
						// In the dark palette body text always uses darkColors[4], whatever
						// readerBg is.
						textbox.setTextColor(Color.parseColor(this.darkColors[4]));
					}
					textbox.setLineSpacing(0f, this.settings.readerGap);
					textbox.setText(this.contentParts.get(p));
					textbox.setTextSize(settings.readerSize);
					this.rollList.addView(textbox);
				}
			}
			else
			{
				TextView textbox = new TextView(this.activity);
				if (this.settings.readerIsDay) {
					textbox.setTextColor(Color.parseColor(this.bodyTextColors[this.settings.readerBg]));
				} else {
					textbox.setTextColor(Color.parseColor(this.darkColors[4]));
				}
				textbox.setLineSpacing(0f, this.settings.readerGap);
				textbox.setText(this.contentParts.get(p));
				textbox.setTextSize(settings.readerSize);
				this.rollList.addView(textbox);
			}
		}
		// The last chapter ends with noMoreText and any other ends with nextChapterButton. Each
		// shared view is removed before it is added, because adding a view that already has a
		// parent throws.
		if (this.chapterIndex + 1 >= this.bookDetail.chapters.length()) {
			try {
				this.rollList.removeView(this.noMoreText);
			} catch (Exception ex) {
			}
			try {
				this.rollList.addView(this.noMoreText);
			} catch (Exception ex) {
			}
		} else {
			try {
				this.rollList.removeView(this.nextChapterButton);
			} catch (Exception ex) {
			}
			try {
				this.rollList.addView(this.nextChapterButton);
			} catch (Exception ex) {
			}
		}
		// A pending restore is posted so it runs after the new rows are laid out. Otherwise
		// loading finishes right here, at the top of the chapter.
		if (this.pendingScrollRestore) {
			this.rollScroll.post(new ScrollRestoreRunnable(this));
		} else {
			// Starts at the top and loads the first images straight away, which also ends the
			// loading state.
			this.rollScroll.scrollTo(0, 0);
			this.loadVisibleImages(this.rollScroll.getScrollY());
			this.rollScrollBase = 0;
			this.hideLoading();
			this.chapterLoading = false;
		}
	}


	/**
	 * Measure the lines per page and start the page-splitting thread for
	 * page mode.
	 */
	final void renderPageChapter() {
		// Does nothing unless the reader page is on top.
		if (pageNavigator.currentPageName().equals("Preader")) {
			// This TextView is never attached. It only supplies the paint and line height for the
			// current size and spacing, which the page splitter needs.
			TextView calTextView = new TextView(this.activity);
			calTextView.setTextSize(settings.readerSize);
			calTextView.setLineSpacing(0f, settings.readerGap);
			this.topGroupBk.setVisibility(View.GONE);
			this.topGroup.setPadding(0, 0, 0, 0);
			this.textPaint = calTextView.getPaint();
			this.lineHeight = calTextView.getLineHeight();
			// A height of 0 means the view has not been laid out yet, so the whole method is
			// retried 100 ms later.
			if (this.pageView.getHeight() == 0) {
				this.pageView.postDelayed(new ReflowRunnable(this),
						100L);
			} else {
				// Uses the same 20 dp side inset as the roll layout.
				this.textWidth = this.pageView.getWidth()
						- (int) (20.0f * metrics.density);
				if (this.viewHeight == 0) {
					this.viewHeight = this.pageView.getHeight();
				}
				// Lines per page = floor((height − 50 dp [− status bar]) / line height). For
				// example, 1800 px at density 3, a 72 px status bar and 60 px lines give
				// floor(1578/60) = 26, or 27 when readDeep is set.
				if (this.settings.readDeep) {
					this.linesPerPage = (int) Math
							.floor((this.viewHeight - metrics.density * 50f)
									/ this.lineHeight);
				} else {
					this.linesPerPage = (int) Math
							.floor((this.viewHeight - metrics.density * 50f - this.statusBarHeight)
									/ this.lineHeight);
				}
				this.rollScroll.setVisibility(View.GONE);
				this.swipeTopTip.setVisibility(View.GONE);
				this.swipeBottomTip.setVisibility(View.GONE);
				// While the menu is open the pager stays hidden, and showMenu/hideMenu control it.
				if (!this.menuVisible) {
					this.pager.setVisibility(View.VISIBLE);
					this.pageNoText.setVisibility(View.VISIBLE);
				}
				// Clears the page state so the new split starts from page 1 with no known page
				// count.
				this.chapterReady = false;
				this.pageViews = new ArrayList<View>();
				this.pageSeekBar.setMax(1);
				this.pageNumber = 1;
				this.pageCount = 0;
				this.shownPageCount = 0;
				this.pager.setAdapter(this.pagerAdapter);
				this.refreshPageIndicator();
				this.pagerText.setText("|･ω･｀)");
				this.progressText.setText("|･ω･｀)");
				// Example: totalChars 12000 and restoreRatio 0.25 give pendingProgress 3000.
				// restoreMode becomes 1 so a later re-render does not apply the ratio again.
				if (this.restoreMode == -2) {
					this.pendingProgress = (long) (this.totalChars * this.restoreRatio);
					this.pendingScrollRestore = false;
					this.restoreMode = 1;
				}
				// Each call starts a new thread running pageLoader.
				this.loadThread = new Thread(this.pageLoader);
				this.loadThread.start();
				// The render cover stays up while pendingProgress holds an offset still to be
				// reached.
				if (this.renderCover.getVisibility() == View.VISIBLE
						&& this.pendingProgress == -1L) {
					this.renderCover.setVisibility(View.GONE);
				}
			}
		}
	}

	/** Reschedule and refresh clock + battery display on the page header. */
	final void refreshClock() {
		// Does nothing unless the reader page is on top. Any view error is swallowed.
		if (pageNavigator.currentPageName().equals("Preader")) {
			try {
				this.timeText.setText(this.timeFormat.format(new Date(System
						.currentTimeMillis())));
				this.batteryPercentText.setText(this.batteryLevel + "%");
				// The full bar is 10 dp. For example, density 3 and 45% give width (int)(30 ×
				// 0.45) = 13 and right padding 17.
				int fullW = (int) (10.0f * metrics.density);
				this.batteryView.getLayoutParams().width = (int) (fullW * (this.batteryLevel / 100.0f));
				this.batteryView.setPadding(
						0,
						0,
						fullW
								- this.batteryView.getLayoutParams().width, 0);
				if (this.charging) {
					this.batteryIcon
							.setImageResource(R.drawable.battery_charging);
				} else {
					this.batteryIcon.setImageResource(R.drawable.battery);
				}
				this.pageView.postDelayed(
						new ReflowRedrawRunnable(this), 30000L);
			} catch (Exception ex) {
			}
		}
	}

	/** Update "当前页 / 总页数" labels and percentage. */
	final void refreshPageIndicator() {
		// The seek bar is 0-based, so page 3 sets progress 2.
		if (pageNumber == 0) {
			this.pageNoText.setText("|･ω･｀)");
			this.pageSeekBar.setProgress(0);
		} else {
			this.pageNoText.setText(pageNumber + "");
			this.pageSeekBar.setProgress(pageNumber - 1);
		}
		if (!this.chapterReady) {
			this.progressText.setText("|･ω･｀)");
		} else {
			// Integer percentage. For example, page 3 of 7 gives 300/7 = 42%.
			this.progressText.setText(this.pageNumber * 100 / this.pageCount
					+ "%");
			this.pagerText.setText(this.pageNumber + "/" + this.pageCount);
		}
	}

	/** Shrink the pager while the menu is shown in page mode. */
	@SuppressLint("NewApi")
	private void shrinkPager() {
		// In readDeep mode the status bar is brought back while the menu is shown.
		if (this.settings.readDeep) {
			this.activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The status bar background is sized only on API 19 and later.
		if (Build.VERSION.SDK_INT >= 19) {
			this.statusBarBackground.getLayoutParams().height = this.statusBarHeight;
		}
		// Clipping is turned off so the scaled-down neighbouring pages can draw outside the
		// pager's bounds. For example, a 1080 px screen with pageScale 0.6875 widens the pager to
		// 1822 px.
		if (Build.VERSION.SDK_INT > 10) {
			this.pager.setClipChildren(false);
			((RelativeLayout) this.pager.getParent()).setClipChildren(false);
			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
					(int) (metrics.widthPixels * (this.pageScale + 1.0f)),
					RelativeLayout.LayoutParams.MATCH_PARENT);
			this.pager.setLayoutParams(lps);
			this.pager.setPageMargin((int) (15.0f * metrics.density * (this.pageScale + 1.0f)));
			this.smallCoverView.setVisibility(View.VISIBLE);
			this.zoomInSet.start();
			// Re-aligns the scroll with the current page after the layout change. The catch covers
			// a null pageViews or an index out of range.
			try {
				this.pager.setScrollX(this.pageViews.get(this.pager
						.getCurrentItem()).getLeft());
			} catch (Exception ex) {
			}
		}
	}

	/** Hide the status and navigation bars when the reader setting asks for it. */
	@SuppressLint("NewApi")
	private void enableFullscreen() {
		// Fullscreen and immersive flags are applied only in readDeep mode.
		if (this.settings.readDeep) {
			this.activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (Build.VERSION.SDK_INT > 10) {
				this.activity.getWindow().getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}
	}

	/** Reverse of shrinkPager. */
	@SuppressLint("NewApi")
	private void restorePager() {
		if (Build.VERSION.SDK_INT > 10) {
			// This undoes shrinkPager's clipping, width and margin, then scales back to 1.
			this.pager.setClipChildren(true);
			((RelativeLayout) this.pager.getParent()).setClipChildren(true);
			this.smallCoverView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			this.pager.setLayoutParams(lps);
			this.pager.setPageMargin(0);
			this.zoomOutSet.start();
			try {
				this.pager.setScrollX(this.pageViews.get(this.pager
						.getCurrentItem()).getLeft());
			} catch (Exception ex) {
			}
		}
	}

	/** Switch the reader to the dark color scheme and save the setting. */
	final void applyDarkTheme() {
		// Saves the night flag before restyling, so the choice persists even if a later step
		// throws.
		this.settings.readerIsDay = false;
		this.settings.saveReaderSettings();
		this.dayButton.setVisibility(View.GONE);
		this.nightButton.setVisibility(View.VISIBLE);
		this.fontAButton.setColorFilter(Color.parseColor("#ffffff"));
		this.volumeButton.setColorFilter(Color.parseColor("#ffffff"));
		this.backButton.setColorFilter(Color.parseColor("#ffffff"));
		this.menuButton.setColorFilter(Color.parseColor("#ffffff"));
		this.pageView.setBackgroundColor(Color.parseColor(this.darkColors[0]));
		this.pager.setBackgroundColor(Color.parseColor(this.darkColors[0]));
		this.topGroup.setBackgroundColor(Color.parseColor(this.darkColors[0]));
		this.bottomGroup.setBackgroundColor(Color.parseColor(this.darkColors[0]));
		this.jrViewA.setBackgroundColor(Color.parseColor(this.darkColors[1]));
		this.jrViewB.setBackgroundColor(Color.parseColor(this.darkColors[1]));
		this.batteryView.setBackgroundColor(Color.parseColor(this.darkColors[2]));
		this.batteryIcon.setColorFilter(Color.parseColor(this.darkColors[2]));
		this.titleSmallView.setTextColor(Color.parseColor(this.darkColors[2]));
		this.timeText.setTextColor(Color.parseColor(this.darkColors[2]));
		this.progressText.setTextColor(Color.parseColor(this.darkColors[2]));
		this.localText.setTextColor(Color.parseColor(this.darkColors[2]));
		this.pageNoText.setTextColor(Color.parseColor(this.darkColors[2]));
		this.batteryPercentText.setTextColor(Color.parseColor(this.darkColors[2]));
		this.titleView.setTextColor(Color.parseColor(this.darkColors[6]));
		this.pagerText.setTextColor(Color.parseColor(this.darkColors[6]));
		this.nextChapterButton.setBackgroundResource(R.drawable.favbu_night);
		this.noMoreText.setTextColor(Color.parseColor(this.darkColors[4]));
		this.loadingText.setTextColor(Color.parseColor(this.darkColors[4]));
		this.loadingLayout.setBackgroundColor(Color.parseColor(this.darkColors[3]));
		this.loadingBackButton.setColorFilter(Color.parseColor("#ffffff"));
		this.noWifiButton.setBackgroundResource(R.drawable.favbu_night);
		this.swipeTopTip.setTextColor(Color.parseColor(this.darkColors[6]));
		this.swipeBottomTip.setTextColor(Color.parseColor(this.darkColors[6]));
		this.rollScroll.setBackgroundColor(Color.parseColor(this.darkColors[3]));

		// Restyles whichever surface is in use: pager pages when the pager is visible, roll rows
		// otherwise.
		if (this.pager.getVisibility() == View.VISIBLE) {
			try {
				if (this.pageViews != null) {
					int pageSize = this.pageViews.size();
					for (int i = 0; i < pageSize; i++) {
						this.pageViews.get(i).setBackgroundColor(Color.parseColor(this.darkColors[3]));
						// Untagged pages are text; tagged pages tint their first child, the slot
						// ImageView. The inner catch covers image pages that have no image yet.
						if (this.pageViews.get(i).getTag(R.id.readerIsImage) == null) {
							((TextView) this.pageViews.get(i)).setTextColor(Color.parseColor(this.darkColors[4]));
						} else {
							try {
								((ImageView) ((RelativeLayout) this.pageViews.get(i))
										.getChildAt(0)).setColorFilter(Color
										.parseColor("#A5000000"));
							} catch (Exception ex) {
							}
						}
					}
				}
			} catch (Exception ex) {
			}
		} else {
			int rollSize = this.rollList.getChildCount();
			for (int i = 0; i < rollSize; i++) {
				View child = this.rollList.getChildAt(i);
				// In a 1315 placeholder, child 1 of its LinearLayout is the load button, as built
				// in renderRollChapter.
				if (child.getId() == 1314) {
					child.setBackgroundResource(R.drawable.favbu_night);
				} else {
					if (child.getId() == 1315) {
						((TextView) ((LinearLayout) ((RelativeLayout) child)
								.getChildAt(0)).getChildAt(1))
								.setBackgroundResource(R.drawable.favbu_night);
						child.setBackgroundColor(Color.parseColor(this.darkColors[5]));
					} else {
						// Image rows tint child 0, the slot ImageView. Rows not loaded yet have no
						// child, and the catch absorbs that.
						if (child.getTag(R.id.readerIsImage) == null) {
							((TextView) child).setTextColor(Color.parseColor(this.darkColors[4]));
						} else {
							try {
								((ImageView) ((RelativeLayout) child)
										.getChildAt(0)).setColorFilter(Color
										.parseColor("#A5000000"));
							} catch (Exception ex) {
							}
							child.setBackgroundColor(Color.parseColor(this.darkColors[5]));
						}
					}
				}
			}
		}
	}

	/** Show a transient toast and center it on screen. */
	void showToast(String msg) {
		// One Toast is reused, so quick messages replace each other's text instead of queueing.
		if (this.toast == null) {
			this.toast = Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT);
			this.toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		} else {
			this.toast.setText(msg);
		}
		this.toast.show();
	}

	/**
	 * Shows the loading overlay with an error code. This class uses "0" (bad chapter JSON), "-1"
	 * (request setup failed), "-2" (prefetch handoff failed) and "local".
	 */
	void showLoadError(String errorCode) {
		this.showLoading();
		this.loadingText.setText("加载失败，点击重试\n\nError: " + errorCode);
	}

	String stripBlanks(String text) {
		return text.replaceAll("\n", "").replaceAll("\u3000", "").trim();
	}

	/**
	 * Load images for the image rows near the viewport of the roll list.
	 * Uses three recycled ImageViews to keep memory bounded.
	 */
	final void loadVisibleImages(int scrollTop) {
		// Returns while no roll has been built yet, or when less than 150 ms has passed since the
		// last pass.
		if (this.imageRollIndexes == null
				|| System.currentTimeMillis() - this.lastImageLoadTime < 150L) {
			return;
		}
		int imgCount = this.imageRollIndexes.size();
		if (imgCount == 0) {
			return;
		}
		// The search window runs from scrollTop to two screen heights below it. For example, 1920
		// px and scrollTop 500 give 500..4340.
		int viewBottom = metrics.heightPixels + scrollTop + metrics.heightPixels;
		this.visibleIndexes[0] = -1;
		this.visibleIndexes[1] = -1;
		this.visibleIndexes[2] = -1;
		String key = "";
		int visibleSlot = 0;
		// Collects at most three rows. Rows are in layout order, so the search stops at the first
		// one below the window.
		for (int m = 0; m < imgCount && visibleSlot != 3; m++) {
			int listIdx = this.imageRollIndexes.get(m) - 1;
			View childView = this.rollList.getChildAt(listIdx);
			if (childView.getBottom() >= scrollTop
					&& childView.getTop() <= viewBottom) {
				// Placeholders waiting for a manual load are never filled here.
				if (childView.getId() != 1315) {
					this.visibleIndexes[visibleSlot] = listIdx;
					visibleSlot++;
					// Builds the key from the row indexes. For example, rows 4 and 12 give "412".
					key = key + listIdx;
				}
			} else if (childView.getTop() > viewBottom) {
				break;
			}
		}
		if (!key.equals(this.lastVisibleKey)) {
			this.lastVisibleKey = key;
			if (visibleSlot > 0) {
				// Fills the slots from the last visible row back to the first.
				for (int j = visibleSlot - 1; j > -1; j--) {
					int slotChildIdx = this.visibleIndexes[j];
					if (!this.isImageLoaded(slotChildIdx) && slotChildIdx != -1) {
						// The chosen slot's ImageView is blanked and detached from its old row,
						// and slotImageIndexes is overwritten. The old row will load again if it
						// comes back into view.
						this.nextSlot = this.findFreeImageSlot();
						if (this.imageSlots[this.nextSlot] == null) {
							this.imageSlots[this.nextSlot] = new ImageView(this.activity);
							this.imageSlots[this.nextSlot].setAdjustViewBounds(true);
						} else {
							try {
								this.imageSlots[this.nextSlot].setImageResource(R.drawable.empty);
								((RelativeLayout) this.imageSlots[this.nextSlot]
										.getParent()).removeView(this.imageSlots[this.nextSlot]);
							} catch (Exception ex) {
							}
						}
						String rawTag = this.rollList.getChildAt(slotChildIdx)
								.getTag(R.id.readerImageUrl).toString();
						String[] tagParts = rawTag.split(",");
						RelativeLayout.LayoutParams fill = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						this.imageSlots[this.nextSlot].setLayoutParams(fill);
						RelativeLayout rowView = (RelativeLayout) this.rollList
								.getChildAt(slotChildIdx);
						// Clears the row before the slot goes in, so each image row holds only the
						// image and its zoom button.
						rowView.removeAllViews();
						rowView.addView(this.imageSlots[this.nextSlot]);

						// Zoom button, 56×86 dp at the bottom centre with 30 dp bottom padding. It
						// carries the row's URL tag for imageClickListener.
						ImageView zoomBtn = new ImageView(this.activity);
						RelativeLayout.LayoutParams zlps = new RelativeLayout.LayoutParams(
								(int) (56.0f * metrics.density),
								(int) (86.0f * metrics.density));
						zlps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
								RelativeLayout.ALIGN_PARENT_BOTTOM);
						zlps.addRule(
								RelativeLayout.CENTER_HORIZONTAL,
								RelativeLayout.CENTER_HORIZONTAL);
						zoomBtn.setPadding(0, 0, 0,
								(int) (30.0f * metrics.density));
						zoomBtn.setLayoutParams(zlps);
						zoomBtn.setClickable(true);
						zoomBtn.setImageResource(R.drawable.view_large);
						zoomBtn.setTag(R.id.readerImageUrl,
								this.rollList.getChildAt(slotChildIdx)
										.getTag(R.id.readerImageUrl).toString());
						zoomBtn.setOnClickListener(this.imageClickListener);
						rowView.addView(zoomBtn);

						if (this.settings.readerIsDay) {
							this.imageSlots[this.nextSlot].setColorFilter(null);
						} else {
							this.imageSlots[this.nextSlot].setColorFilter(Color
									.parseColor("#A5000000"));
						}
						// URLs starting with "file" use the uncached local options.
						if (tagParts[0].subSequence(0, 4).equals("file")) {
							this.imageLoader.displayImage(tagParts[0],
									this.imageSlots[this.nextSlot],
									this.localImageOptions);
						} else {
							this.imageLoader.displayImage(tagParts[0],
									this.imageSlots[this.nextSlot], this.imageOptions);
						}
						this.slotImageIndexes[this.nextSlot] = slotChildIdx;
					}
				}
			}
		}
		// The throttle time is stamped even when the key has not changed.
		this.lastImageLoadTime = System.currentTimeMillis();
	}

	/** Update the radio selection for the reader background color popup. */
	final void selectRadio(int which) {
		// Clears all six radios and then turns one on. Choice 4 maps to the gray option, 5 to
		// pink, and any value outside 1..5 to white.
		this.bgChoice = which;
		((ImageView) this.rgbWhiteOption.getChildAt(1))
				.setImageResource(R.drawable.radio_off);
		((ImageView) this.rgbYellowOption.getChildAt(1))
				.setImageResource(R.drawable.radio_off);
		((ImageView) this.rgbGreenOption.getChildAt(1))
				.setImageResource(R.drawable.radio_off);
		((ImageView) this.rgbBlueOption.getChildAt(1))
				.setImageResource(R.drawable.radio_off);
		((ImageView) this.rgbPinkOption.getChildAt(1))
				.setImageResource(R.drawable.radio_off);
		((ImageView) this.rgbGrayOption.getChildAt(1))
				.setImageResource(R.drawable.radio_off);
		switch (which) {
		case 1:
			((ImageView) this.rgbYellowOption.getChildAt(1))
					.setImageResource(R.drawable.radio_on);
			break;
		case 2:
			((ImageView) this.rgbGreenOption.getChildAt(1))
					.setImageResource(R.drawable.radio_on);
			break;
		case 3:
			((ImageView) this.rgbBlueOption.getChildAt(1))
					.setImageResource(R.drawable.radio_on);
			break;
		case 4:
			((ImageView) this.rgbGrayOption.getChildAt(1))
					.setImageResource(R.drawable.radio_on);
			break;
		case 5:
			((ImageView) this.rgbPinkOption.getChildAt(1))
					.setImageResource(R.drawable.radio_on);
			break;
		default:
			((ImageView) this.rgbWhiteOption.getChildAt(1))
					.setImageResource(R.drawable.radio_on);
		}
	}

	/**
	 * Pre-trigger bitmap load for the three reusable ImageView slots bracketing
	 * the given page index (prev/current/next).
	 */
	final void preloadAround(int center) {
		// visibleIndexes is set first, so findFreeImageSlot will not evict the previous, current
		// or next page. For example, center 5 protects pages 4, 5 and 6.
		this.visibleIndexes[0] = center - 1;
		this.visibleIndexes[1] = center;
		this.visibleIndexes[2] = center + 1;
		this.loadImageAt(center - 1);
		this.loadImageAt(center);
		this.loadImageAt(center + 1);
		// The view-large button shows only for image pages while the menu is hidden.
		if (this.pageViews.get(center).getTag(R.id.readerIsImage) != null
				&& !this.menuVisible) {
			this.viewLargeButton.setVisibility(View.VISIBLE);
		} else {
			this.viewLargeButton.setVisibility(View.GONE);
		}
		if (this.pageViews.get(center).getTag(R.id.readerImageNotLoad) != null) {
			// The readerImageNotLoad tag holds the byte count as a String, shown in MB with two
			// decimals.
			double size = Long.valueOf((String) this.pageViews.get(center)
					.getTag(R.id.readerImageNotLoad)) / 1024.0 / 1024.0;
			this.noWifiButton.setText("加载图片（" + this.mbFormat.format(size) + "MB）");
			this.noWifiLayout.postDelayed(new ReaderImageCheckRunnable(this), 100L);
		} else {
			this.noWifiLayout.setVisibility(View.GONE);
		}
	}

	final void loadImageAt(int center) {
		// Ignores indexes outside pageViews, such as center − 1 on the first page.
		if (this.pageViews == null || center < 0 || center >= this.pageViews.size()) {
			return;
		}
		if (this.pageViews.get(center).getTag(R.id.readerIsImage) == null) {
			return;
		}
		if (this.isImageLoaded(center)) {
			return;
		}
		// Images waiting for a manual load on mobile data are not filled here.
		if (this.pageViews.get(center).getTag(R.id.readerImageNotLoad) != null) {
			return;
		}
		// Same slot reuse as the roll path, but keyed by page index. The image goes in as the
		// page's only child.
		this.nextSlot = this.findFreeImageSlot();
		if (this.imageSlots[this.nextSlot] == null) {
			this.imageSlots[this.nextSlot] = new ImageView(this.activity);
			this.imageSlots[this.nextSlot].setAdjustViewBounds(true);
		} else {
			try {
				this.imageSlots[this.nextSlot]
						.setImageResource(R.drawable.empty);
				((RelativeLayout) this.imageSlots[this.nextSlot].getParent())
						.removeView(this.imageSlots[this.nextSlot]);
			} catch (Exception ex) {
			}
		}
		String rawTag = this.pageViews.get(center)
				.getTag(R.id.readerImageUrl).toString();
		String[] tagParts = rawTag.split(",");
		RelativeLayout.LayoutParams fill = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		this.imageSlots[this.nextSlot].setLayoutParams(fill);
		((RelativeLayout) this.pageViews.get(center)).removeAllViews();
		((RelativeLayout) this.pageViews.get(center))
				.addView(this.imageSlots[this.nextSlot]);
		if (this.settings.readerIsDay) {
			this.imageSlots[this.nextSlot].setColorFilter(null);
		} else {
			this.imageSlots[this.nextSlot].setColorFilter(Color
					.parseColor("#A5000000"));
		}
		if (tagParts[0].subSequence(0, 4).equals("file")) {
			this.imageLoader.displayImage(tagParts[0],
					this.imageSlots[this.nextSlot], this.localImageOptions);
		} else {
			this.imageLoader.displayImage(tagParts[0],
					this.imageSlots[this.nextSlot], this.imageOptions);
		}
		this.slotImageIndexes[this.nextSlot] = center;
	}

	private boolean isImageLoaded(int center) {
		// -1 marks an empty slot or an empty entry, so it never counts as a match.
		if (center == -1) {
			return false;
		}
		int slotSize = this.slotImageIndexes.length;
		for (int k = 0; k < slotSize; k++) {
			if (this.slotImageIndexes[k] == center) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With -1 never matching, empty slots always count as not visible, so they are free to reuse.
	 */
	private boolean isImageVisible(int center) {
		if (center == -1) {
			return false;
		}
		int slotSize = this.visibleIndexes.length;
		for (int k = 0; k < slotSize; k++) {
			if (this.visibleIndexes[k] == center) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Inflate the reader layout, wire up all controls, seekbar listeners,
	 * popup menu and gestures. Runs once on first open.
	 */
	@SuppressLint({ "NewApi", "ClickableViewAccessibility", "InflateParams" })
	private void initViews() {
		// After the first call, which sets viewsInitialized, later calls do nothing.
		if (!this.viewsInitialized) {
			LayoutInflater inflater = LayoutInflater.from(this.activity);
			// Inflates without attaching, then adds the view to container explicitly.
			this.pageView = inflater.inflate(R.layout.page_reader, this.container, false);
			this.container.addView(this.pageView);
			this.statusBarBackground = this.pageView.findViewById(R.id.statusBarBackground);
			// The status bar background starts with zero height; hideMenu and shrinkPager
			// size it later.
			this.statusBarBackground.getLayoutParams().height = 0;
			this.menuGroup = (LinearLayout) this.pageView.findViewById(R.id.readerMenuGroup);
			this.menuSettingButton = (TextView) this.pageView.findViewById(R.id.readerMenuSetting);
			this.menuSettingButton.setOnClickListener(new HideControlsListener(this));
			this.menuRgbButton = (TextView) this.pageView.findViewById(R.id.readerMenuRBG);
			this.menuRgbButton.setOnClickListener(new ShowSettingsListener(this));
			this.menuShareButton = (TextView) this.pageView.findViewById(R.id.readerMenuShare);
			this.menuShareButton.setOnClickListener(new ReaderMenuClickListener(this));
			this.titleView = (TextView) this.pageView.findViewById(R.id.readerTitle);
			this.pagerText = (TextView) this.pageView.findViewById(R.id.readerPager);
			this.pageControl = (RelativeLayout) this.pageView.findViewById(R.id.readerPageCtrl);
			this.pageControl.setOnClickListener(new HideBarListener(this));
			this.dayButton = (ImageView) this.pageView.findViewById(R.id.readerDay);
			this.dayButton.setOnClickListener(new ReaderRefreshListener(this));
			this.nightButton = (ImageView) this.pageView.findViewById(R.id.readerNight);
			this.nightButton.setOnClickListener(new ReaderActionListener(this));
			this.fontAButton = (ImageView) this.pageView.findViewById(R.id.readerA);
			this.fontAButton.setOnClickListener(new BrightnessPanelListener(this));
			this.volumeButton = (ImageView) this.pageView.findViewById(R.id.readerVol);
			this.volumeButton.setOnClickListener(new ReaderCommentListener(this));
			this.pageSeekBar = (SeekBar) this.pageView.findViewById(R.id.readerSeekbar);
			this.pageSeekBar.setOnSeekBarChangeListener(new PageSeekListener(this));
			this.pager = (ViewPager) this.pageView.findViewById(R.id.readerViewPager);
			// The pager keeps three pages alive on each side of the current one.
			this.pager.setOffscreenPageLimit(3);
			this.pager.setOnTouchListener(new TapZoneTouchListener(this));
			if (Build.VERSION.SDK_INT > 10) {
				// 200 ms zoom between 1 and pageScale on both axes, run by shrinkPager and
				// restorePager. These are built only on API 11 and later.
				this.zoomInSet = new AnimatorSet();
				this.zoomInX = ObjectAnimator.ofFloat(this.pager, "scaleX", 1.0f, this.pageScale);
				this.zoomInX.setDuration(200L);
				this.zoomInY = ObjectAnimator.ofFloat(this.pager, "scaleY", 1.0f, this.pageScale);
				this.zoomInY.setDuration(200L);
				this.zoomInSet.playTogether(this.zoomInX, this.zoomInY);
				this.zoomOutSet = new AnimatorSet();
				this.zoomOutX = ObjectAnimator.ofFloat(this.pager, "scaleX", this.pageScale, 1.0f);
				this.zoomOutX.setDuration(200L);
				this.zoomOutY = ObjectAnimator.ofFloat(this.pager, "scaleY", this.pageScale, 1.0f);
				this.zoomOutY.setDuration(200L);
				this.zoomOutSet.playTogether(this.zoomOutX, this.zoomOutY);
			}
			this.swipeTopTip = (TextView) this.pageView.findViewById(R.id.swipTopTip);
			this.swipeBottomTip = (TextView) this.pageView.findViewById(R.id.swipBottomTip);
			((View) this.swipeBottomTip.getParent()).getLayoutParams().height = (int) (metrics.heightPixels - 30.0f * metrics.density);
			this.rollScroll = (MyScrollView) this.pageView.findViewById(R.id.readerRollS);
			this.rollScroll.setOnScrollListener(new ScrollProgressListener(this));
			this.rollList = (LinearLayout) this.pageView.findViewById(R.id.readerRollList);
			this.rollList.setMinimumHeight(metrics.heightPixels - (int) (55.0f * metrics.density));
			if (Build.VERSION.SDK_INT > 10) {
				HideViewsAnimatorListener tip = new HideViewsAnimatorListener(this);
				// The tip and roll-list slide animators, and the pull-to-load touch listener, are
				// created only on API 11 and later.
				this.swipeBottomTip.setY(metrics.heightPixels);
				this.topTipSlide = ObjectAnimator.ofFloat(this.swipeTopTip, "y", 1.0f, -this.tipHeight);
				this.topTipSlide.setDuration(200L);
				this.rollListSlide = ObjectAnimator.ofFloat(this.rollList, "y", 1.0f, this.tipHeight);
				this.rollListSlide.setDuration(200L);
				this.bottomTipSlide = ObjectAnimator.ofFloat(this.swipeBottomTip, "y", 1.0f, this.tipHeight);
				this.bottomTipSlide.setDuration(200L);
				this.topTipSlide.addListener(tip);
				this.bottomTipSlide.addListener(tip);
				this.rollScroll.setOnTouchListener(new PullLoadTouchListener(this));
			}
			this.rollList.setClickable(true);
			this.rollList.setOnClickListener(new MenuToggleClickListener(this));
			this.loadingText = (TextView) this.pageView.findViewById(R.id.readerLoading);
			this.loadingLayout = (RelativeLayout) this.pageView.findViewById(R.id.rla);
			this.loadingLayout.setOnClickListener(new ChapterLoadClickListener(this));
			this.loadingGifView = (ImageView) this.pageView.findViewById(R.id.readerLoadingGIF);
			this.loadingBackButton = (ImageView) this.pageView.findViewById(R.id.readerLoadingBackBu);
			this.loadingBackButton.setOnClickListener(new ClearFullscreenClickListener(this));
			this.titleSmallView = (TextView) this.pageView.findViewById(R.id.readerTitleSmall);
			this.batteryView = this.pageView.findViewById(R.id.readerBattery);
			this.timeText = (TextView) this.pageView.findViewById(R.id.readerTime);
			this.progressText = (TextView) this.pageView.findViewById(R.id.readerProgress);
			this.pageNoText = (TextView) this.pageView.findViewById(R.id.readerPageNo);
			this.localText = (TextView) this.pageView.findViewById(R.id.readerLocal);
			this.batteryIcon = (ImageView) this.pageView.findViewById(R.id.readerBatteryBk);
			this.batteryPercentText = (TextView) this.pageView.findViewById(R.id.readerBatteryPercent);
			this.viewLargeButton = (ImageView) this.pageView.findViewById(R.id.readerViewLarge);
			this.viewLargeButton.setOnClickListener(new SaveImageClickListener(this));
			this.smallCoverView = this.pageView.findViewById(R.id.readerSmallCover);
			this.smallCoverView.getLayoutParams().height = metrics.heightPixels - (int) (200.0f * metrics.density);
			this.smallCoverView.setOnTouchListener(new DispatchTouchListener(this));
			this.topGroup = (RelativeLayout) this.pageView.findViewById(R.id.readerTopGroup);
			this.topGroupBk = this.pageView.findViewById(R.id.readerTopGroupBk);
			// Falls back to 25 dp when no status bar height was given.
			if (this.statusBarHeight != 0) {
				this.topGroupBk.getLayoutParams().height = this.statusBarHeight;
			} else {
				this.topGroupBk.getLayoutParams().height = (int) (25.0 * metrics.density);
			}
			this.bottomGroup = (LinearLayout) this.pageView.findViewById(R.id.readerBottomGroup);
			this.jrViewA = this.pageView.findViewById(R.id.readerJrViewA);
			this.jrViewB = this.pageView.findViewById(R.id.readerJrViewB);
			this.backButton = (ImageView) this.pageView.findViewById(R.id.readerBackBu);
			this.menuButton = (ImageView) this.pageView.findViewById(R.id.readerMenuBu);
			this.menuButton.setOnClickListener(new ShowToolbarClickListener2(this));
			this.settingPanel = (LinearLayout) this.pageView.findViewById(R.id.readerSetting);
			this.popupCoverView = this.pageView.findViewById(R.id.readerPopupMenuCover);
			this.popupCoverView.setOnClickListener(new HidePanelsClickListener(this));
			this.lightSeekBar = (SeekBar) this.pageView.findViewById(R.id.readerSettingLight);
			this.lightSeekBar.setOnSeekBarChangeListener(this.lightListener);
			this.sizeSeekBar = (SeekBar) this.pageView.findViewById(R.id.readerSettingSize);
			// Size progress is readerSize − 10 and gap progress is (readerGap − 1) × 10. For
			// example, size 18 and gap 1.5 give 8 and 5.
			this.sizeSeekBar.setProgress(this.settings.readerSize - 10);
			this.sizeSeekBar.setOnSeekBarChangeListener(this.sizeListener);
			this.gapSeekBar = (SeekBar) this.pageView.findViewById(R.id.readerSettingGap);
			this.gapSeekBar.setProgress((int) ((this.settings.readerGap - 1.0f) * 10.0f));
			this.gapSeekBar.setOnSeekBarChangeListener(this.gapListener);
			this.renderCover = (RelativeLayout) this.pageView.findViewById(R.id.readerRenderCover);
			this.sysLightLayout = (RelativeLayout) this.pageView.findViewById(R.id.sysLight);
			this.sysLightLayout.setOnClickListener(new BrightnessToggleClickListener(this));
			this.allLightLayout = (RelativeLayout) this.pageView.findViewById(R.id.allLight);
			this.allLightLayout.setOnClickListener(new KeepScreenOnClickListener(this));
			this.pager.setOnPageChangeListener(new PageChangeListener(this));
			this.noWifiLayout = (LinearLayout) this.pageView.findViewById(R.id.readerNoWifi);
			this.noWifiButton = (TextView) this.pageView.findViewById(R.id.readerNoWifiBu);
			this.noWifiButton.setOnClickListener(new RetryImageClickListener(this));
			this.pager.setClickable(true);
			// Registered once per instance, because viewsInitialized guards this block.
			this.activity.registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
			// Inflated with no parent and shown in a full-screen PopupWindow with a transparent
			// background.
			View bgPop = inflater.inflate(R.layout.rbg_popup, null);
			bgPop.findViewById(R.id.rbgCancel).setOnClickListener(this.rgbPopupClickListener);
			bgPop.findViewById(R.id.rbgPopup).setOnClickListener(this.rgbPopupClickListener);
			bgPop.findViewById(R.id.rbgOk).setOnClickListener(new ConfirmDialogClickListener(this));
			this.globalNightView = bgPop.findViewById(R.id.globalNight);
			this.rgbWhiteOption = (RelativeLayout) bgPop.findViewById(R.id.rbgW);
			this.rgbYellowOption = (RelativeLayout) bgPop.findViewById(R.id.rbgY);
			this.rgbGreenOption = (RelativeLayout) bgPop.findViewById(R.id.rbgG);
			this.rgbBlueOption = (RelativeLayout) bgPop.findViewById(R.id.rbgB);
			this.rgbPinkOption = (RelativeLayout) bgPop.findViewById(R.id.rbgH);
			this.rgbGrayOption = (RelativeLayout) bgPop.findViewById(R.id.rbgE);
			this.rgbWhiteOption.setOnClickListener(new OptionClickListener0(this));
			this.rgbYellowOption.setOnClickListener(new OptionClickListener1(this));
			this.rgbGreenOption.setOnClickListener(new OptionClickListener2(this));
			this.rgbBlueOption.setOnClickListener(new OptionClickListener3(this));
			// Pink gets listener 5 and gray gets listener 4, matching the indexes selectRadio
			// uses.
			this.rgbPinkOption.setOnClickListener(new OptionClickListener5(this));
			this.rgbGrayOption.setOnClickListener(new OptionClickListener4(this));
			this.rgbPopup = new PopupWindow(this.activity);
			this.rgbPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			this.rgbPopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
			this.rgbPopup.setContentView(bgPop);
			this.rgbPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			this.rgbPopup.setOnDismissListener(new PopupDismissListener5(this));
			// Tap-zone geometry is computed last, once all the views it sizes exist.
			this.buildTapZones();
			this.viewsInitialized = true;
		}
	}

	/**
	 * Returns the first slot not showing a visible index, falling back to slot 0 if all three are.
	 * For example, visible {4,5,6} and slots {5,9,4} give slot 1.
	 */
	private int findFreeImageSlot() {
		int slotSize = this.imageSlots.length;
		for (int k = 0; k < slotSize; k++) {
			if (!this.isImageVisible(this.slotImageIndexes[k])) {
				return k;
			}
		}
		return 0;
	}

	/**
	 * Re-apply text size and line spacing: roll mode restyles its text views,
	 * page mode splits the chapter again from the current position.
	 */
	final void resetReader() {
		// Forgets all three slots. The old ImageViews stay in their rows until those rows are
		// rebuilt.
		this.imageSlots[0] = null;
		this.imageSlots[1] = null;
		this.imageSlots[2] = null;
		this.slotImageIndexes[0] = -1;
		this.slotImageIndexes[1] = -1;
		this.slotImageIndexes[2] = -1;
		this.visibleIndexes[0] = -1;
		this.visibleIndexes[1] = -1;
		this.visibleIndexes[2] = -1;
		this.nextSlot = 0;
		if (this.rollScroll.getVisibility() == View.VISIBLE) {
			this.updateRollTextStyle();
		} else {
			// Takes the current page's fill count as the offset, so re-splitting with the new
			// metrics resumes near the same text.
			this.pendingProgress = Long.valueOf(this.pageViews
					.get(this.pageNumber - 1).getTag(R.id.readerRenderFillCount)
					.toString());
			this.pager.setAdapter(null);
			this.pageLoaded = false;
			this.pendingScrollRestore = false;
			this.renderCover.setVisibility(View.VISIBLE);
			this.pager.removeAllViews();
			try {
				this.contentParts.clear();
				this.contentParts = null;
			} catch (Exception ex) {
			}
			try {
				this.pageViews.clear();
				this.pageViews = null;
			} catch (Exception ex) {
			}
			// Runs the whole parse and render again. chapterText goes through conversion once
			// more.
			this.loadChapterText();
		}
	}

	/** After a font-size/gap change, walk the roll list and patch TextViews. */
	private void updateRollTextStyle() {
		int childCount = this.rollList.getChildCount();
		for (int k = 0; k < childCount; k++) {
			View child = this.rollList.getChildAt(k);
			// Skips the next-chapter button, the placeholders and the image rows, and restyles
			// only text rows.
			if (child.getId() != 1314) {
				if (child.getId() != 1315) {
					if (child.getTag(R.id.readerIsImage) == null) {
						((TextView) child).setTextSize(this.settings.readerSize);
						((TextView) child).setLineSpacing(0f, this.settings.readerGap);
					}
				}
			}
		}
	}

	/** Record the activity time and set the keep-screen-on flag if enabled. */
	final void keepScreenOn() {
		// Only when readerAllLight is on. screenFlagSet stops the window flag being added again
		// until releaseChapter clears it.
		if (this.settings.readerAllLight) {
			this.lastUserActionTime = System.currentTimeMillis();
			if (!this.screenFlagSet) {
				this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				this.screenFlagSet = true;
			}
		}
	}

	/** Remove the loading overlay, show the tap zones once for page mode. */
	final void hideLoading() {
		// In page mode, the tap-zone hint shows once and is then marked as shown in settings.
		this.loadingLayout.setVisibility(View.GONE);
		((AnimationDrawable) this.loadingGifView.getDrawable()).stop();
		if (!this.settings.lefthandTiped && this.settings.readMode.equals("page")) {
			this.showTapZonesTemporarily();
			this.settings.markLefthandTiped();
		}
	}

	final void loadPendingText() {
		try {
			// Uses the prefetched text, then clears it so it is used only once.
			chapterText = pendingText;
			pendingText = null;
			pendingChapterId = -1;
			sourceType = this.settings.imageBaseUrl;
			this.localText.setVisibility(View.GONE);
			// Waits until 250 ms after the navigator animation started. For example, 100 ms
			// elapsed gives a 150 ms delay.
			long elapsed = System.currentTimeMillis() - this.pageNavigator.lastAnimStart;
			if (elapsed >= 250L) {
				this.loadChapterText();
			} else {
				this.pageView.postDelayed(new LoadChapterRunnable(this), 250L - elapsed);
			}
		} catch (Exception ex) {
			this.showLoadError("-2");
		}
	}

	public void clearBusy() {
		this.busy = false;
	}

	public void openPageDelayed(int index) {
		this.chapterIndex = index;
		// Stores the index now, then posts PageScaleResetRunnable 300 ms later.
		this.pageView.postDelayed(new PageScaleResetRunnable(this), 300L);
	}

	/** Open a chapter and restore the saved position according to restoreMode. */
	public void openChapter(int index, int restoreMode) {
		// The flag is set before loadChapter, so that method skips its zero-progress save.
		this.pendingScrollRestore = true;
		this.restoreMode = restoreMode;
		this.loadChapter(index);
	}

	/** Start reader on a chapter restoring to a proportional scroll position. */
	public void openChapterAtProgress(int index, int restoreMode,
			double progress) {
		// A progress of 1.0 or more becomes a plain open with restoreMode -1, and restoreRatio is
		// left unchanged.
		if (progress >= 1.0) {
			this.openChapter(index, -1);
		} else {
			this.pendingScrollRestore = true;
			this.restoreMode = restoreMode;
			this.restoreRatio = progress;
			this.loadChapter(index);
		}
	}

	public void closeReader() {
		this.rgbPopup.dismiss();
		this.sharePopup.dismiss();
		this.busy = false;
	}

	public void openPage(int index) {
		this.chapterIndex = index;
		// Stores the index now, then posts ProgressUpdateRunnable 300 ms later.
		this.pageView.postDelayed(new ProgressUpdateRunnable(this), 300L);
	}

	public void clearPendingText() {
		// Drops the prefetched text so the next loadChapter requests the chapter again.
		this.pendingText = null;
		this.pendingChapterId = -1;
	}

	/**
	 * Entry point to load a new chapter: reset UI, save progress, and fetch
	 * the text from the network if the text file isn't stored locally.
	 */
	public void loadChapter(int idx) {
		// Calls made while the navigator is animating are dropped.
		if (this.pageNavigator.isAnimating()) {
			return;
		}
		if (this.settings.readLand) {
			if (this.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		// Must come first, since every later step uses the reader views.
		this.initViews();
		if (!this.pageNavigator.currentPageName().equals("Preader")) {
			this.pageNavigator.pushPage(this.pageView, "Preader", true);
		}
		// Runs screenOnTimeout at once and then every 30 seconds. releaseChapter cancels it.
		this.tickFuture = scheduler.scheduleAtFixedRate(
				this.screenOnTimeout, 0L, 30L, TimeUnit.SECONDS);
		this.keepScreenOn();
		// For example, idx 0 gives the "nothing before" tip, and idx equal to length − 1 gives the
		// "nothing after" tip.
		if (idx == 0) {
			this.prevTip = "前面没有其他内容啦~";
		} else {
			this.prevTip = "向下滑动以加载上一章";
		}
		if (idx + 1 == this.bookDetail.chapters.length()) {
			this.nextTip = "后面没有其他内容啦~";
		} else {
			this.nextTip = "向上滑动以加载下一章";
		}
		// hideMenu runs before showLoading because hideMenu returns early while the loading
		// overlay is visible.
		this.hideMenu();
		this.shownPageCount = 0;
		this.chapterLoading = true;
		this.showLoading();
		this.pageLoaded = false;
		this.localTagShown = false;
		this.chapterIndex = idx;
		// readerIsDay true maps to applyLightTheme and false to applyDarkTheme. Each theme method
		// also saves the flag.
		if (this.settings.readerIsDay) {
			this.applyLightTheme();
		} else {
			this.applyDarkTheme();
		}
		try {
			this.currentChapter = this.bookDetail.chapters.getJSONObject(idx);
			this.bookId = this.currentChapter.getInt("bookid");
			this.volumeId = this.currentChapter.getInt("volid");
			this.chapterId = this.currentChapter.getInt("chapid");
			// The read position is recorded before any text arrives.
			this.progressReporter.updateProgress(this.bookId, this.volumeId,
					this.chapterId, this.currentChapter.getString("progressname"),
					this.currentChapter.getString("chaprank") + "章");
			this.bookDetail.updateReadButton();
			this.loadingText.setText("Loading...\n\n"
					+ this.currentChapter.getString("volrankname") + " 第"
					+ this.currentChapter.getString("chaprank") + "章\n\n"
					+ this.currentChapter.getString("chapname"));
			this.chapterTitle = this.currentChapter.getString("volrankname")
					+ " 第" + this.currentChapter.getString("chaprank") + "章 "
					+ this.currentChapter.getString("chapname");
			if (!this.pendingScrollRestore) {
				// For a fresh open with no restore, saves the chapter start: -2 markers and ratio
				// 0.0.
				this.progressReporter.saveChapterProgress(this.bookId,
						this.volumeId, this.chapterId,
						this.bookDetail.readPosition[3], -2L, -2L, 0.0);
			}
		} catch (Exception ex) {
			this.showLoadError("0");
		}
		this.bookDetail.clearNewMark(this.volumeId);
		// If the reader page is not on top at this point, the chapter is released and loading
		// stops.
		if (!this.pageNavigator.currentPageName().equals("Preader")) {
			this.releaseChapter();
			return;
		}
		try {
			// Any textfile value other than the string "0" makes the local loader run. Otherwise
			// the prefetched text is used or a network request is made.
			if (!this.currentChapter.get("textfile").equals("0")) {
				this.pageView.post(new LocalTextLoader(this));
			} else {
				if (this.pendingChapterId == this.chapterId
						&& this.pendingText != null) {
					this.loadPendingText();
				} else {
					try {
						String jsonBody = "{\"bookid\":" + this.bookId
								+ ",\"volid\":" + this.volumeId + ",\"chapid\":"
								+ this.chapterId + ",\"_ch\":\""
								+ this.settings.channel
								+ "\",\"_build\":"
								+ this.settings.buildNumber + "}";
						this.requestClient.addHeader("_sfhash",
								this.settings.sign(jsonBody));
						// The response goes to chapterCallback. releaseChapter cancels this
						// request.
						this.chapterRequest = this.requestClient
								.post(null, this.settings.apiBaseUrl + "read_pure",
										new StringEntity(jsonBody, "utf-8"),
										"text/plain", this.chapterCallback);
					} catch (Exception ex) {
						this.showLoadError("-1");
					}
				}
			}
		} catch (Exception ex) {
			this.showLoadError("local");
		}
	}

	/** Cancel in-flight network requests and tick scheduler, reset UI state. */
	public void releaseChapter() {
		// Each cancel is wrapped because the request may never have been made.
		try {
			this.chapterRequest.cancel(true);
		} catch (Exception ex) {
		}
		try {
			this.pureRequest.cancel(true);
		} catch (Exception ex) {
		}
		((AnimationDrawable) this.loadingGifView.getDrawable()).stop();
		// Clears the throttle, the visible key and the measured height, so the next chapter loads
		// images and measures from scratch.
		this.lastImageLoadTime = 0L;
		this.lastVisibleKey = "";
		this.viewHeight = 0;
		this.activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.screenFlagSet = false;
		try {
			this.tickFuture.cancel(true);
		} catch (Exception ex) {
		}
		this.bookId = -1;
		// The adapter and pager children are cleared before the lists behind them are nulled.
		this.pager.setAdapter(null);
		this.pageLoaded = false;
		this.pendingScrollRestore = false;
		this.pendingProgress = -1L;
		this.menuGroup.setVisibility(View.GONE);
		this.settingPanel.setVisibility(View.GONE);
		this.popupCoverView.setVisibility(View.GONE);
		this.viewLargeButton.setVisibility(View.GONE);
		this.noWifiLayout.setVisibility(View.GONE);
		this.renderCover.setVisibility(View.GONE);
		this.pager.removeAllViews();
		try {
			this.rollList.removeView(this.noMoreText);
		} catch (Exception ex) {
		}
		try {
			this.rollList.removeView(this.nextChapterButton);
		} catch (Exception ex) {
		}
		// The shared end views were removed first, so they can be added again next time.
		this.rollList.removeAllViews();
		try {
			this.contentParts.clear();
			this.contentParts = null;
			this.imageUrls.clear();
			this.imageUrls = null;
		} catch (Exception ex) {
		}
		try {
			this.pageViews.clear();
			this.pageViews = null;
		} catch (Exception ex) {
		}
		try {
			this.imageRollIndexes.clear();
			this.imageRollIndexes = null;
		} catch (Exception ex) {
		}
		this.currentChapter = null;
		this.imageSlots[0] = null;
		this.imageSlots[1] = null;
		this.imageSlots[2] = null;
		this.slotImageIndexes[0] = -1;
		this.slotImageIndexes[1] = -1;
		this.slotImageIndexes[2] = -1;
		this.visibleIndexes[0] = -1;
		this.visibleIndexes[1] = -1;
		this.visibleIndexes[2] = -1;
		this.nextSlot = 0;
	}

	/** Go to the previous chapter in the book order. */
	public void prevChapter() {
		// Blocked while the settings panel or the loading overlay is up.
		if (this.settingPanel.getVisibility() == View.VISIBLE) {
			return;
		}
		if (this.loadingLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		// Decrements first and undoes it at index 0, so chapterIndex is unchanged when there is no
		// previous chapter.
		this.chapterIndex--;
		if (this.chapterIndex >= 0) {
			this.releaseChapter();
			if (this.menuVisible) {
				this.hideMenu();
			}
			this.openChapter(this.chapterIndex, -1);
		} else {
			this.chapterIndex++;
			Toast.makeText(this.activity, "前面没有内容啦~", Toast.LENGTH_SHORT).show();
		}
	}

	/** Go to the next chapter in the book order. */
	public void nextChapter() {
		if (this.settingPanel.getVisibility() == View.VISIBLE) {
			return;
		}
		// Until the current chapter is ready, a toast is shown and the call does nothing.
		if (!this.chapterReady) {
			this.showToast("轻库娘正在加速加载中~ 请不要急~");
			return;
		}
		if (this.loadingLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		if (!this.chapterReady) {
			return;
		}
		// Increments first and undoes it past the end, leaving chapterIndex on the last chapter.
		this.chapterIndex++;
		if (this.chapterIndex < this.bookDetail.chapters.length()) {
			this.releaseChapter();
			if (this.menuVisible) {
				this.hideMenu();
			}
			this.loadChapter(this.chapterIndex);
		} else {
			this.chapterIndex--;
			Toast.makeText(this.activity, "没有更多内容啦~", Toast.LENGTH_SHORT).show();
		}
	}

	/** Deferred next-chapter navigation with a brief loading overlay. */
	public void nextChapterDelayed() {
		// Unlike nextChapter, this does not check chapterReady.
		if (this.loadingLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		this.chapterIndex++;
		if (this.chapterIndex < this.bookDetail.chapters.length()) {
			this.releaseChapter();
			if (this.menuVisible) {
				this.hideMenu();
			}
			// Shows the overlay at once. PageReloadRunnable runs 100 ms later.
			this.showLoading();
			this.loadingLayout.postDelayed(new PageReloadRunnable(this), 100L);
		} else {
			this.chapterIndex--;
			Toast.makeText(this.activity, "没有更多内容啦~", Toast.LENGTH_SHORT).show();
		}
	}

	/** Step to the previous logical page (roll or swipe mode). */
	public void prevPage() {
		if (this.settings.readMode.equals("roll")) {
			// At the top of the roll, going back moves to the previous chapter.
			if (this.rollScroll.getScrollY() == 0) {
				this.prevChapter();
			} else {
				// Scrolls up one viewport, keeping a 30 dp overlap. For example, height 1800 at
				// density 3 with no padding scrolls by -1710.
				this.rollScroll.scrollBy(0, -this.rollScroll.getHeight()
						- this.rollScroll.getPaddingBottom()
						- this.rollScroll.getPaddingTop()
						+ (int) (30.0f * metrics.density));
			}
		} else {
			// The page number is clamped to 1 before prevChapter, so it stays valid if the chapter
			// change is refused.
			this.pageNumber--;
			if (this.pageNumber < 1) {
				this.pageNumber = 1;
				this.prevChapter();
			} else if (this.settings.noPageAnime) {
				this.pager.setCurrentItem(this.pageNumber - 1, false);
			} else {
				this.pager.setCurrentItem(this.pageNumber - 1);
			}
		}
	}

	/** Step to the next logical page (roll or swipe mode). */
	public void nextPage() {
		if (this.settings.readMode.equals("roll")) {
			// End of the roll is detected from the displayed progress string.
			if (this.progressText.getText().toString().equals("100.00%")) {
				this.nextChapterDelayed();
			} else {
				this.rollScroll.scrollBy(0, this.rollScroll.getHeight()
						- this.rollScroll.getPaddingBottom()
						- this.rollScroll.getPaddingTop()
						- (int) (30.0f * metrics.density));
			}
		} else {
			// Clamped to pageCount before nextChapter, for the same reason as prevPage.
			this.pageNumber++;
			if (this.pageNumber > this.pageCount) {
				this.pageNumber = this.pageCount;
				this.nextChapter();
			} else if (this.settings.noPageAnime) {
				this.pager.setCurrentItem(this.pageNumber - 1, false);
			} else {
				this.pager.setCurrentItem(this.pageNumber - 1);
			}
		}
	}

	/** Push current scroll progress to the local progress store. */
	public void saveProgress() {
		// Does nothing when readPosition[0] is -1, or outside roll mode.
		if (this.bookDetail.readPosition[0] == -1L) {
			return;
		}
		if (!this.settings.readMode.equals("roll")) {
			return;
		}
		// The ratio is scrollY divided by the largest possible scroll. For example, last child
		// bottom 10000, no padding, height 2000 and scrollY 2000 give 0.25.
		this.progressReporter.saveChapterProgress(this.bookId, this.volumeId,
				this.chapterId, this.bookDetail.readPosition[3], -2L,
				this.rollScroll.getScrollY(), (double) this.rollScroll.getScrollY()
						/ (this.rollScroll.getChildAt(this.rollScroll.getChildCount() - 1).getBottom()
								+ this.rollScroll.getPaddingBottom() - this.rollScroll.getHeight()));
	}

	/** Show the full-screen loading overlay. */
	@SuppressLint("NewApi")
	public void showLoading() {
		// Fullscreen is applied first, so the overlay covers the whole screen.
		this.enableFullscreen();
		this.loadingLayout.setVisibility(View.VISIBLE);
		((AnimationDrawable) this.loadingGifView.getDrawable()).start();
	}

	/**
	 * Compute the touch geometry and lay out the tap-zone hint overlay
	 * (previous page, next page and menu areas) for page mode.
	 */
	public void buildTapZones() {
		// Zones split at 30% and 70% of each axis. For example, 1080×1920 gives x 324/756 and y
		// 576/1344.
		this.leftZoneX = metrics.widthPixels * 0.3f;
		this.rightZoneX = metrics.widthPixels * 0.7f;
		this.topZoneY = metrics.heightPixels * 0.3f;
		this.bottomZoneY = metrics.heightPixels * 0.7f;
		this.tapThreshold = metrics.heightPixels * 0.25f * 0.4f;
		this.tipHeight = 30.0f * metrics.density;
		this.screenHeight = metrics.heightPixels;
		this.smallCoverView.getLayoutParams().height = metrics.heightPixels - (int) (200.0f * metrics.density);
		this.pageControl.removeAllViews();
		String prevLabel = "上一页";
		String nextLabel = "下一页";
		String prevColor = "#cc00b08c";
		String nextColor = "#cc008260";
		// The left-hand setting swaps the labels and colours of the two side strips.
		if (this.settings.readLefthand) {
			prevLabel = "下一页";
			nextLabel = "上一页";
			prevColor = "#cc008260";
			nextColor = "#cc00b08c";
		}
		// If the view is not laid out and the reader is on top, retries after 100 ms. Otherwise it
		// goes on with the cached viewHeight.
		if (this.pageView.getHeight() == 0) {
			if (this.pageNavigator.currentPageName().equals("Preader")) {
				this.pageView.postDelayed(new LayoutRefreshRunnable(this), 100L);
				return;
			}
		}
		// Zone height is viewHeight, minus the status bar unless readDeep is set.
		int seg = 0;
		if (this.settings.readDeep) {
			seg = this.viewHeight;
		} else {
			seg = this.viewHeight - this.statusBarHeight;
		}
		RelativeLayout.LayoutParams zoneParams = new RelativeLayout.LayoutParams(
				(int) (metrics.widthPixels * 0.3f), seg);
		TextView prevTv = new TextView(this.activity);
		prevTv.setGravity(Gravity.CENTER);
		prevTv.setTextColor(Color.parseColor("#ffffff"));
		prevTv.setTextSize(16.0f);
		prevTv.setText(prevLabel);
		prevTv.setBackgroundColor(Color.parseColor(prevColor));
		prevTv.setLayoutParams(zoneParams);
		this.pageControl.addView(prevTv);
		// Top middle strip: 40% width minus 5 dp, 30% of the zone height. Its 5 dp offset moves
		// side with the left-hand setting.
		zoneParams = new RelativeLayout.LayoutParams(
				(int) (metrics.widthPixels * 0.4f - metrics.density * 5f),
				(int) (seg * 0.3f));
		if (this.settings.readLefthand) {
			zoneParams.setMargins(
					(int) (metrics.widthPixels * 0.3f + metrics.density * 5.0f),
					0, 0, 0);
		} else {
			zoneParams.setMargins((int) (metrics.widthPixels * 0.3f), 0, 0, 0);
		}
		View panel1 = new View(this.activity);
		panel1.setBackgroundColor(Color.parseColor("#cc00b08c"));
		panel1.setLayoutParams(zoneParams);
		this.pageControl.addView(panel1);
		// Full-height strip on the right, 30% wide.
		zoneParams = new RelativeLayout.LayoutParams(
				(int) (metrics.widthPixels * 0.3f), seg);
		zoneParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.ALIGN_PARENT_RIGHT);
		TextView nextTv = new TextView(this.activity);
		nextTv.setGravity(Gravity.CENTER);
		nextTv.setTextColor(Color.parseColor("#ffffff"));
		nextTv.setTextSize(16.0f);
		nextTv.setText(nextLabel);
		nextTv.setBackgroundColor(Color.parseColor(nextColor));
		nextTv.setLayoutParams(zoneParams);
		this.pageControl.addView(nextTv);
		// Bottom middle strip, mirroring the top one with the opposite 5 dp offset.
		zoneParams = new RelativeLayout.LayoutParams(
				(int) (metrics.widthPixels * 0.4f - metrics.density * 5f),
				(int) (seg * 0.3f));
		zoneParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.ALIGN_PARENT_BOTTOM);
		if (this.settings.readLefthand) {
			zoneParams.setMargins((int) (metrics.widthPixels * 0.3f), 0, 0, 0);
		} else {
			zoneParams.setMargins(
					(int) (metrics.widthPixels * 0.3f + metrics.density * 5.0f),
					0, 0, 0);
		}
		View panel2 = new View(this.activity);
		panel2.setBackgroundColor(Color.parseColor("#cc008260"));
		panel2.setLayoutParams(zoneParams);
		this.pageControl.addView(panel2);
		// Centred menu zone: 40% of the width and 40% of the zone height, each minus 10 dp.
		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(
				(int) (metrics.widthPixels * 0.4f - 10.0f * metrics.density),
				(int) (seg * 0.4f - 10.0f * metrics.density));
		menuParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.CENTER_IN_PARENT);
		TextView menuTv = new TextView(this.activity);
		menuTv.setGravity(Gravity.CENTER);
		menuTv.setTextColor(Color.parseColor("#ffffff"));
		menuTv.setTextSize(16.0f);
		menuTv.setText("菜单");
		menuTv.setBackgroundColor(Color.parseColor("#cc00b08c"));
		menuTv.setLayoutParams(menuParams);
		this.pageControl.addView(menuTv);
	}

	public void showTapZonesTemporarily() {
		// Page mode only. The hint hides the menu, rebuilds the zones and stays up for 10 seconds.
		if (!this.settings.readMode.equals("page")) {
			return;
		}
		if (this.menuVisible) {
			this.hideMenu();
		}
		this.buildTapZones();
		this.pageControl.setVisibility(View.VISIBLE);
		this.pageControl.postDelayed(new HideLoadingViewRunnable(this), 10000L);
	}

	/** Reveal the top and bottom menu bars and hide the reading overlay. */
	@SuppressLint("NewApi")
	public void showMenu() {
		// Ignored while the loading overlay is up, and menuVisible stays false.
		if (this.loadingLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		this.menuVisible = true;
		this.activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT > 10) {
			this.activity.getWindow().getDecorView().setSystemUiVisibility(this.settings.systemUiVisibility);
		}
		this.titleSmallView.setVisibility(View.GONE);
		this.batteryView.setVisibility(View.GONE);
		this.timeText.setVisibility(View.GONE);
		this.progressText.setVisibility(View.GONE);
		this.localText.setVisibility(View.GONE);
		this.pageNoText.setVisibility(View.GONE);
		this.batteryIcon.setVisibility(View.GONE);
		this.batteryPercentText.setVisibility(View.GONE);
		this.viewLargeButton.setVisibility(View.GONE);
		if (this.settings.readMode.equals("page")) {
			// In page mode with animation on API 11 or later, the pager zooms out and titles sit
			// at 60 dp. Otherwise titles sit at 55 dp and jrViewA/B are shown.
			if (Build.VERSION.SDK_INT > 10) {
				if (this.settings.noAnime) {
					((RelativeLayout.LayoutParams) this.titleView.getLayoutParams())
							.setMargins(0, (int) (55.0f * metrics.density), 0, 0);
					((RelativeLayout.LayoutParams) this.pagerText.getLayoutParams())
							.setMargins(0, (int) (55.0f * metrics.density), 0, 0);
					this.jrViewA.setVisibility(View.VISIBLE);
					this.jrViewB.setVisibility(View.VISIBLE);
				} else {
					((RelativeLayout.LayoutParams) this.titleView.getLayoutParams())
							.setMargins(0, (int) (60.0f * metrics.density), 0, 0);
					((RelativeLayout.LayoutParams) this.pagerText.getLayoutParams())
							.setMargins(0, (int) (60.0f * metrics.density), 0, 0);
					this.shrinkPager();
				}
			} else {
				((RelativeLayout.LayoutParams) this.titleView.getLayoutParams())
						.setMargins(0, (int) (55.0f * metrics.density), 0, 0);
				((RelativeLayout.LayoutParams) this.pagerText.getLayoutParams())
						.setMargins(0, (int) (55.0f * metrics.density), 0, 0);
				this.jrViewA.setVisibility(View.VISIBLE);
				this.jrViewB.setVisibility(View.VISIBLE);
			}
		} else {
			// In roll mode on API 19 and later, readDeep pads the top bar by the status-bar spacer
			// height so it sits below the status bar.
			if (Build.VERSION.SDK_INT >= 19) {
				if (!this.settings.readDeep) {
					this.topGroup.setPadding(0, 0, 0, 0);
					this.topGroupBk.setVisibility(View.GONE);
				} else {
					this.topGroup.setPadding(0, this.topGroupBk.getLayoutParams().height, 0, 0);
					this.topGroupBk.setVisibility(View.VISIBLE);
				}
			}
			((RelativeLayout.LayoutParams) this.titleView.getLayoutParams())
					.setMargins(0, (int) (55.0f * metrics.density), 0, 0);
			((RelativeLayout.LayoutParams) this.pagerText.getLayoutParams())
					.setMargins(0, (int) (55.0f * metrics.density), 0, 0);
			this.jrViewA.setVisibility(View.VISIBLE);
			this.jrViewB.setVisibility(View.VISIBLE);
		}
		this.topGroup.setVisibility(View.VISIBLE);
		this.topGroup.startAnimation(this.fadeIn);
		this.bottomGroup.setVisibility(View.VISIBLE);
		this.bottomGroup.startAnimation(this.fadeIn);
	}

	/** Hide the chrome and restore fullscreen if appropriate. */
	@SuppressLint("NewApi")
	public void hideMenu() {
		// Ignored while the loading overlay is up. loadChapter relies on this ordering.
		if (this.loadingLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		this.menuVisible = false;
		this.enableFullscreen();
		this.topGroupBk.setVisibility(View.GONE);
		this.titleSmallView.setVisibility(View.VISIBLE);
		// Without readDeep the system status bar is visible, so the reader's own battery and time
		// views are hidden and the status bar background is sized. readDeep does the opposite.
		if (!this.settings.readDeep) {
			this.batteryView.setVisibility(View.GONE);
			this.timeText.setVisibility(View.GONE);
			this.batteryIcon.setVisibility(View.GONE);
			this.batteryPercentText.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT > 10) {
				this.statusBarBackground.getLayoutParams().height = this.statusBarHeight;
			}
		} else {
			this.batteryView.setVisibility(View.VISIBLE);
			this.timeText.setVisibility(View.VISIBLE);
			this.batteryIcon.setVisibility(View.VISIBLE);
			this.batteryPercentText.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT > 10) {
				this.statusBarBackground.getLayoutParams().height = 0;
			}
		}
		this.progressText.setVisibility(View.VISIBLE);
		if (this.localTagShown) {
			this.localText.setVisibility(View.VISIBLE);
		}
		this.pageNoText.setVisibility(View.VISIBLE);
		// Shows the view-large button for an image page. The catch covers roll mode, where
		// pageViews may be null.
		try {
			if (this.pageViews.get(this.pager.getCurrentItem()).getTag(
					R.id.readerIsImage) != null) {
				this.viewLargeButton.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
		}
		// Titles return to 60 dp in every mode. Page mode with animation on API 11 or later zooms
		// the pager back in.
		if (this.settings.readMode.equals("page")) {
			if (Build.VERSION.SDK_INT > 10) {
				if (this.settings.noAnime) {
					((RelativeLayout.LayoutParams) this.titleView.getLayoutParams())
							.setMargins(0, (int) (60.0f * metrics.density), 0, 0);
					((RelativeLayout.LayoutParams) this.pagerText.getLayoutParams())
							.setMargins(0, (int) (60.0f * metrics.density), 0, 0);
					this.jrViewA.setVisibility(View.GONE);
					this.jrViewB.setVisibility(View.GONE);
				} else {
					((RelativeLayout.LayoutParams) this.titleView.getLayoutParams())
							.setMargins(0, (int) (60.0f * metrics.density), 0, 0);
					((RelativeLayout.LayoutParams) this.pagerText.getLayoutParams())
							.setMargins(0, (int) (60.0f * metrics.density), 0, 0);
					this.restorePager();
				}
			} else {
				((RelativeLayout.LayoutParams) this.titleView.getLayoutParams())
						.setMargins(0, (int) (60.0f * metrics.density), 0, 0);
				((RelativeLayout.LayoutParams) this.pagerText.getLayoutParams())
						.setMargins(0, (int) (60.0f * metrics.density), 0, 0);
				this.jrViewA.setVisibility(View.GONE);
				this.jrViewB.setVisibility(View.GONE);
			}
		} else {
			((RelativeLayout.LayoutParams) this.titleView.getLayoutParams())
					.setMargins(0, (int) (60.0f * metrics.density), 0, 0);
			((RelativeLayout.LayoutParams) this.pagerText.getLayoutParams())
					.setMargins(0, (int) (60.0f * metrics.density), 0, 0);
			this.jrViewA.setVisibility(View.GONE);
			this.jrViewB.setVisibility(View.GONE);
		}
		this.topGroup.startAnimation(this.fadeOut);
		this.bottomGroup.startAnimation(this.fadeOut);
		this.topGroup.setVisibility(View.GONE);
		this.bottomGroup.setVisibility(View.GONE);
	}

	public void applyLightTheme() {
		// Saves the day flag first, as applyDarkTheme does. Every indexed colour below comes from
		// settings.readerBg.
		this.settings.readerIsDay = true;
		this.settings.saveReaderSettings();
		this.pageView.setBackgroundColor(Color.parseColor(this.lightColors[0]));
		this.topGroup.setBackgroundColor(Color.parseColor(this.lightColors[0]));
		this.bottomGroup.setBackgroundColor(Color.parseColor(this.lightColors[0]));
		this.jrViewA.setBackgroundColor(Color.parseColor(this.lightColors[1]));
		this.jrViewB.setBackgroundColor(Color.parseColor(this.lightColors[1]));
		this.dayButton.setVisibility(View.VISIBLE);
		this.nightButton.setVisibility(View.GONE);
		this.fontAButton.setColorFilter(null);
		this.volumeButton.setColorFilter(null);
		this.backButton.setColorFilter(null);
		this.menuButton.setColorFilter(null);
		this.batteryView.setBackgroundColor(Color.parseColor(this.infoColors[this.settings.readerBg]));
		this.batteryIcon.setColorFilter(null);
		this.titleSmallView.setTextColor(Color.parseColor(this.infoColors[this.settings.readerBg]));
		this.timeText.setTextColor(Color.parseColor(this.infoColors[this.settings.readerBg]));
		this.progressText.setTextColor(Color.parseColor(this.infoColors[this.settings.readerBg]));
		this.localText.setTextColor(Color.parseColor(this.infoColors[this.settings.readerBg]));
		this.pageNoText.setTextColor(Color.parseColor(this.infoColors[this.settings.readerBg]));
		this.batteryPercentText.setTextColor(Color.parseColor(this.infoColors[this.settings.readerBg]));
		this.titleView.setTextColor(Color.parseColor(this.titleColors[this.settings.readerBg]));
		this.pagerText.setTextColor(Color.parseColor(this.titleColors[this.settings.readerBg]));
		this.nextChapterButton.setBackgroundResource(R.drawable.favbu);
		this.noMoreText.setTextColor(Color.parseColor(this.bodyTextColors[this.settings.readerBg]));
		this.loadingText.setTextColor(Color.parseColor(this.bodyTextColors[this.settings.readerBg]));
		this.loadingLayout.setBackgroundResource(this.backgroundDrawables[this.settings.readerBg]);
		this.loadingBackButton.setColorFilter(Color.parseColor("#666666"));
		this.noWifiButton.setBackgroundResource(R.drawable.favbu);
		this.swipeTopTip.setTextColor(Color.parseColor(this.titleColors[this.settings.readerBg]));
		this.swipeBottomTip.setTextColor(Color.parseColor(this.titleColors[this.settings.readerBg]));
		this.rollScroll.setBackgroundResource(this.backgroundDrawables[this.settings.readerBg]);

		// Restyles pager pages when the pager is visible and roll rows otherwise, mirroring
		// applyDarkTheme with filters cleared.
		if (this.pager.getVisibility() == View.VISIBLE) {
			if (this.pageViews != null) {
				int pageSize = this.pageViews.size();
				for (int i = 0; i < pageSize; i++) {
					this.pageViews.get(i).setBackgroundResource(this.backgroundDrawables[this.settings.readerBg]);
					if (this.pageViews.get(i).getTag(R.id.readerIsImage) == null) {
						((TextView) this.pageViews.get(i)).setTextColor(Color.parseColor(this.bodyTextColors[this.settings.readerBg]));
					} else {
						try {
							((ImageView) ((RelativeLayout) this.pageViews.get(i))
									.getChildAt(0)).setColorFilter(null);
						} catch (Exception ex) {
						}
					}
				}
			}
		} else {
			int rollSize = this.rollList.getChildCount();
			for (int i = 0; i < rollSize; i++) {
				View child = this.rollList.getChildAt(i);
				if (child.getId() == 1314) {
					child.setBackgroundResource(R.drawable.favbu);
				} else {
					if (child.getId() == 1315) {
						((TextView) ((LinearLayout) ((RelativeLayout) child)
								.getChildAt(0)).getChildAt(1))
								.setBackgroundResource(R.drawable.favbu);
						child.setBackgroundColor(Color.parseColor(this.lightColors[5]));
					} else {
						if (child.getTag(R.id.readerIsImage) == null) {
							((TextView) child).setTextColor(Color.parseColor(this.bodyTextColors[this.settings.readerBg]));
						} else {
							try {
								((ImageView) ((RelativeLayout) child)
										.getChildAt(0)).setColorFilter(null);
							} catch (Exception ex) {
							}
							child.setBackgroundColor(Color.parseColor(this.lightColors[5]));
						}
					}
				}
			}
		}
	}

	public void showMenuIfHidden() {
		// Shows the menu only if it is hidden, so calls can repeat without restarting the fade.
		if (!this.menuVisible) {
			this.showMenu();
		}
	}

	public void hideMenuIfShown() {
		// Hides the menu only if it is shown, so calls can repeat without restarting the fade.
		if (this.menuVisible) {
			this.hideMenu();
		}
	}
}
