/*
 * Runs the bookshelf screen: a three-per-row grid of covers in a scroll view, with
 * pull-to-refresh, a long-press popup, a bind notice and the user's avatar and name. reloadBooks
 * resets the layout state and posts a BookshelfLoadTask, which fills books from bookRepository and
 * calls showBooks. showBooks lays out a red dot, title and progress for each book and records each
 * cover's position and URL. updateVisibleCovers then keeps at most twelve cover views near the
 * visible rows, recycling them in a ring. The small listener classes hold this page and act on its
 * package-visible fields.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elridex.lib.MyScrollView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 書棚ページ。
 * 書棚リストの表示・更新、長押しメニュー、ユーザー情報の表示を担う。
 */
public class BookshelfPage {

	// 他のページ・データ
	public com.elridex.lib.Settings2 userSession;
	/**
	 * Also holds dirtyState, which refreshByMode reads: 0 means nothing to do, 1 means reload and
	 * sync, 2 means reload only, 3 means sync only, and any other value reloads.
	 */
	public com.elridex.lib.BookshelfStore bookRepository;
	public com.elridex.lib.HistoryStore historyStore;
	public com.elridex.lib.DownloadManager downloadManager;
	public com.elridex.lib.NetworkMonitor networkMonitor;

	// Device
	private DisplayMetrics metrics;
	/**
	 * Screen width in dp, for example 1080 px at density 3 gives 360 dp; showBooks derives the
	 * cover width from it.
	 */
	private float screenWidthDp;
	double touchSlop;
	// 画像ローダー
	protected ImageLoader imageLoader;
	// ImageView Options
	private DisplayImageOptions coverOptions; // 表紙用
	/**
	 * Disk caching is off because these covers are already files under the download root.
	 */
	private DisplayImageOptions localCoverOptions; // 表紙用（ローカルファイル）
	private DisplayImageOptions avatarOptions; // アカウント画像用
	// server api
	private com.loopj.android.http.AsyncHttpClient bookApi; // 書籍用のserver api
	private com.loopj.android.http.AsyncHttpClient favoriteApi; // 同期用のserver api

	// Empty notice
	private LayoutParams emptyParams;
	private TextView emptyView; // Empty words
	private TextView loadingView; // Loading words
	// Notifications
	public int downloadNotificationId = 1234;
	NotificationManager notificationManager;
	Notification notification;
	String notificationTitle;
	String notificationText;
	// Opens the launcher activity
	PendingIntent launchIntent;

	// Book Infomations
	private View rootView;
	SwipeRefreshLayout refreshLayout;
	/**
	 * Each element must carry bookid, u, cover, bookname, progressname, nstv, nstc and hasnew,
	 * plus chaprank unless progressname is "x"; a book missing any of them is skipped.
	 */
	JSONArray books; // Array of Books
	/**
	 * Read by the delete and detail popup actions.
	 */
	long selectedBookId; // 長押しされた書籍のID
	Activity activity;
	public LoginPanel guestPanel; // for guest
	public MyPage accountPanel; // for user
	public BookDetailPage bookDetailPage;
	PopupWindow longPressPopup;
	View globalNightView;
	private View deleteCoverView;
	private View detailCoverView;
	/**
	 * popupShow and longPressing are both cleared every time the popup closes.
	 */
	boolean popupShow = false;
	/**
	 * Pixels the bind notice pushes the shelf down: 56 dp while it is shown and 0 otherwise.
	 */
	private int notLoadedTopPX = 0; // top
	public boolean longPressing = false; // bool for longpress

	// Covers
	RelativeLayout shelfLayout; // books' Layout
	/**
	 * A fixed ring of twelve slots; writing a new view into a slot first removes the old view from
	 * the shelf.
	 */
	private ImageView[] coverViews; // 12 枚の表紙ビューを使い回す
	/**
	 * The next ring slot to fill when scrolling down, always in the range 0..11.
	 */
	private int coverSlot; // coverslot
	/**
	 * Sorted list of cover indexes that currently have a view; it is trimmed back to twelve after
	 * each update.
	 */
	private ArrayList<Integer> loadedIndexes; // loaded index
	/**
	 * Starts at -1 so the first updateVisibleCovers call, whose firstIndex is at least 0, takes
	 * the downward branch.
	 */
	private int lastFirstIndex; // last fp for updating images
	private ArrayList<String> coverUrls; // Array of coverpath
	/**
	 * Each entry is {top, width, height, left, bookId}, with the first four in dp; entries run
	 * parallel to coverUrls.
	 */
	private ArrayList<double[]> coverLayouts; // array for layout
	/**
	 * Top of the last laid-out cover in dp; when the shelf is empty it places the empty notice.
	 */
	private double rowTop; // temp y
	private double rowHeight; // line height
	/**
	 * Unlike rowHeight this is in pixels, for example (68 + 150) * 3 = 654.
	 */
	private double rowStride; // line interval

	// 書籍情報の取得スレッド
	private com.elridex.lib.UploadThread bookTask;
	// Bind notice
	public ProfilePage bindNoticeHandler;
	private LinearLayout bindNoticeView;
	private ImageView bindNoticeCloseView;

	// request login if guest
	private View.OnClickListener userClickListener;

	// Set listener for Cancel the bookinfo panel
	private View.OnClickListener popupCancelListener; // 取消与否

	// Scroller
	private MyScrollView scrollView;
	/**
	 * Scroll position captured by reloadBooks and restored once showBooks has rebuilt the shelf.
	 */
	private int savedScrollY = 0; // Y
	private boolean loading = false;

	// Upload Task and Callback
	private com.loopj.android.http.AsyncHttpResponseHandler favoriteCallback;
	private com.loopj.android.http.AsyncHttpResponseHandler bookCallback;

	// Book Library Download
	private TextView downloadButton; // 电子书库的下载按钮
	private TextView historyButton; // 浏览历史
	private TextView moreButton; // 更多
	// User info module。
	private ImageView avatarView; // アカウント画像用的
	private TextView userNameView; // 用户名
	/**
	 * refreshAvatar does its work only while this is false, and sets it to true.
	 */
	public boolean avatarLoaded = false;

	// 长按书籍的监听
	private View.OnLongClickListener coverLongClickListener;
	// Listen to touch the book
	private View.OnTouchListener coverTouchListener;
	/**
	 * Assigned by refreshAvatar before an AvatarSaveListener writes the downloaded avatar into it.
	 */
	File avatarFile; // 头像文件

	public BookListPage bookListPage;
	public DownloadPage downloadPage;


	/**
	 * Wires the views, listeners, image options and HTTP clients found under rootView.
	 * bookRepository, downloadManager and the page references are not set here, so they must be
	 * assigned before the shelf loads or covers are drawn.
	 */
	@SuppressLint("InflateParams")
public BookshelfPage(Activity activity, View rootView, com.elridex.lib.Settings2 userSession,
                     NotificationManager notificationManager) {
		// parameter of constructor of BookshelfPage
		this.activity = activity;
		this.rootView = rootView;
		coverViews = new ImageView[12];
		coverSlot = 0;
		// Every firstIndex is at least 0, so the first cover update always loads.
		lastFirstIndex = -1;
		userClickListener = new UserClickListener(this);
		popupCancelListener = new PopupCancelClickListener(this);
		favoriteCallback = new BookshelfSyncHandler(this);
		bookCallback = new BookUpdateHandler(this);
		coverLongClickListener = new BookLongClickListener(this);
		coverTouchListener = new BookTouchListener(this);
		// Get Device info
		metrics = activity.getResources().getDisplayMetrics();
		screenWidthDp = metrics.widthPixels / metrics.density;
		// 20 dp expressed in pixels, for example 60 at density 3.
		touchSlop = 20 * metrics.density;
		// Store user info
		this.userSession = userSession;
		// Image loader
		imageLoader = ImageLoader.getInstance();

		// Network covers are cached on disk but not in memory, and get a 1 dp corner radius.
		coverOptions = new DisplayImageOptions.Builder()
			   // 网络封面
				.cacheOnDisk(true)
				.cacheInMemory(false)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer((int) (1f * metrics.density)))
				.build();
		localCoverOptions = new DisplayImageOptions.Builder()
				// 本地封面
				.cacheOnDisk(false)
				.cacheInMemory(false)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer((int) (1f * metrics.density)))
				.build();
		// The 70 dp radius rounds the avatar rather than just softening its corners.
		avatarOptions = new DisplayImageOptions.Builder()
				// 头像
				.cacheOnDisk(false)
				.cacheInMemory(false)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer((int) (70f * metrics.density)))
				.build();
		// Each client carries its own _sfhash signature header, set just before its own post.
		bookApi = new com.loopj.android.http.AsyncHttpClient();
		favoriteApi = new com.loopj.android.http.AsyncHttpClient();
		// Get Notification
		this.notificationManager = notificationManager;

		// Intent that brings the app back from the notification
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		// The package name plus the activity's package-relative class name rebuilds the activity's
		// fully qualified class name.
		i.setComponent(new ComponentName(this.activity.getPackageName(), this.activity.getPackageName()
				+ "." + this.activity.getLocalClassName()));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// FLAG_UPDATE_CURRENT replaces the extras of any existing matching PendingIntent instead
		// of keeping the old ones.
		launchIntent = PendingIntent.getActivity(activity, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		// 下拉刷新
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.PbookshelfSRL);
		refreshLayout.setColorSchemeColors(Color.parseColor("#00b08c"));
		refreshLayout.setOnRefreshListener(new RefreshListener(this));

		shelfLayout = (RelativeLayout) rootView.findViewById(R.id.pageBookshelfList); // 书籍展示区域
		scrollView = (MyScrollView) rootView.findViewById(R.id.pageBookshelfS); // 滚动视图
		scrollView.setOnScrollListener(new ScrollListener(this));

		// Listener of download click
		downloadButton = (TextView) rootView.findViewById(R.id.pageBookshelfMenuDownload);
		downloadButton.setOnClickListener(new ShelfClickListener(this));

		historyButton = (TextView) rootView.findViewById(R.id.pageBookshelfMenuHistory); // 历史按钮
		historyButton.setOnClickListener(new HistoryClickListener(this));
		moreButton = (TextView) rootView.findViewById(R.id.pageBookshelfMenuMore); // 更多
		moreButton.setOnClickListener(new MoreClickListener(this));
		// user name
		avatarView = (ImageView) rootView.findViewById(R.id.pageBookshelfAvatar); // 头像
		userNameView = (TextView) rootView.findViewById(R.id.pageBookshelfUser);
		userNameView.setOnClickListener(userClickListener);

		// 绑定提示
		bindNoticeView = (LinearLayout) rootView.findViewById(R.id.bindNotice);
		bindNoticeView.setOnClickListener(new BindNoticeClickListener(this));
		bindNoticeCloseView = (ImageView) rootView.findViewById(R.id.bindNoticeClose);
		bindNoticeCloseView.setOnClickListener(new BindNoticeCloseListener(this));

		// 长按菜单设置
		// Inflated without a parent because it becomes the PopupWindow's content.
		View popupView = LayoutInflater.from(this.activity).inflate(R.layout.bookshelf_longpress_popup,
				null);
		// The cancel button and the popup's background share one listener, so tapping outside the
		// menu closes it too.
		popupView.findViewById(R.id.bookshelfLongpressPopupCancel).setOnClickListener(popupCancelListener);
		popupView.findViewById(R.id.bookshelfLongpressPopup).setOnClickListener(popupCancelListener);
		globalNightView = popupView.findViewById(R.id.globalNight);
		deleteCoverView = popupView.findViewById(R.id.bookshelfLongpressPopupDeleteCover);
		detailCoverView = popupView.findViewById(R.id.bookshelfLongpressPopupDetailCover);
		deleteCoverView.setOnClickListener(new DeleteBookClickListener(this));
		detailCoverView.setOnClickListener(new DetailClickListener(this));
		// for covers
		longPressPopup = new PopupWindow(this.activity);
		longPressPopup.setWidth(LayoutParams.MATCH_PARENT);
		longPressPopup.setHeight(LayoutParams.MATCH_PARENT);
		longPressPopup.setContentView(popupView);
		longPressPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		emptyView = new TextView(this.activity);
		emptyView.setPadding(0, (int) (20 * metrics.density), 0, (int) (20 * metrics.density));
		emptyView.setText("没有更多内容啦~");
		emptyView.setTextColor(Color.parseColor("#9fa0a0"));
		emptyView.setTextSize(16f);

		loadingView = new TextView(this.activity);
		loadingView.setPadding(0, (int) (20 * metrics.density), 0, (int) (20 * metrics.density));
		loadingView.setText("正在加载更多内容...");
		loadingView.setTextColor(Color.parseColor("#9fa0a0"));
		loadingView.setTextSize(16f);

		// Layout
		emptyParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The second argument is only tested for being non-zero, so passing the rule constant
		// turns the rule on.
		emptyParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.CENTER_HORIZONTAL);

		// Bind notice
		if (this.userSession.logined && this.userSession.email.equals("") && this.userSession.phone.equals("")) {
			showBindNotice();
		}
	}

	// i は表紙リストの位置
	private ImageView createCoverView(int i) {
		// Builds one cover from the geometry and URL that showBooks recorded for index i. Sizes
		// and margins are converted from dp to pixels, and a downloaded cover.jpg is preferred
		// over the network URL.
		double[] raw = coverLayouts.get(i);
		String url = coverUrls.get(i);

		// The book id was stored in a double array; it survives exactly only up to 2^53.
		long bookId = (long) raw[4];
		double top = raw[0];
		double w = raw[1];
		double h = raw[2];
		double left = raw[3];
		// Create new image
		ImageView image = new ImageView(activity);
		image.setBackgroundResource(R.drawable.rounde_border_image);
		image.setPadding((int) (0.5 * metrics.density),
				(int) (0.5 * metrics.density),
				(int) (0.5 * metrics.density),
				(int) (0.5 * metrics.density));
		image.setTag(bookId);
		LayoutParams coverLayout = new LayoutParams((int) (w * metrics.density),
				(int) (h * metrics.density));
		coverLayout.setMargins((int) (metrics.density * left),
				(int) (top * metrics.density),
				0,
				0);
		image.setLayoutParams(coverLayout);
		image.setScaleType(ScaleType.CENTER_CROP);
		image.setLongClickable(true);
		image.setOnTouchListener(coverTouchListener);
		image.setOnLongClickListener(coverLongClickListener);

		// rootPath is concatenated directly, so it must end with a path separator.
		File coverFile = new File(downloadManager.rootPath + bookId + "/cover.jpg");
		if (coverFile.exists()) {
			imageLoader.displayImage("file://" + coverFile.getPath(),
					image, localCoverOptions);
		} else {
			imageLoader.displayImage(url, image, coverOptions);
		}
		return image;
	}

	// 书架重新加载
	void reloadBooks(boolean toSync) {
		// The current scroll is saved before jumping to the top, so showBooks can return the user
		// to the same place.
		savedScrollY = scrollView.getScrollY();
		rowTop = 0;
		rowHeight = 0;
		rowStride = 0;
		scrollView.scrollTo(0, 0);
		// Clear
		try {
			coverLayouts.clear();
			coverLayouts = null;
		} catch (Exception e) {
		}
		try {
			coverUrls.clear();
			coverUrls = null;
		} catch (Exception e) {
		}
		coverLayouts = new ArrayList<>();
		coverUrls = new ArrayList<>();
		// Posting defers the repository read and showBooks until the refresh layout's thread runs
		// the task, so loadIfNeeded below runs first.
		refreshLayout.post(new BookshelfLoadTask(this, toSync));
		loadIfNeeded();
	}

	// Booklist
	@SuppressLint("ClickableViewAccessibility")
	final void showBooks(boolean toSync) {
		// Reset flag
		bookRepository.dirtyState = 0;
		// Removes every cover, dot and title; the cover ring is reset further down to match.
		shelfLayout.removeAllViews();
		refreshLayout.setRefreshing(false);
		int count = books.length();
		// 是否有书
		if (count != 0) {
			String ids = "";
			// Column counter that cycles 1, 2, 3 across each row.
			int _i = 1;
			// Cover width and height (about 2:3)
			double w = (screenWidthDp - 32f - 14f * 2) / 3f;
			double h = w / 0.66666f;
			// Some rows
			rowHeight = h;
			rowStride = (68 + rowHeight) * metrics.density;
			for (int i = 0; i < count; i++) {
				try {
					JSONObject book = books.getJSONObject(i);
					long bookId = book.getLong("bookid");
					long u = book.getLong("u");
					// Builds "bookid.u," pairs, for example "12.5,34.2,", which are later sent to
					// the new-chapter check.
					ids += bookId + "." + u + ",";

					double left = 0;
					// With w = 100, the three columns start at 16, 130 and 244 dp; a fourth book
					// wraps back to column 1.
					if (_i == 1) {
						left = 16;
					} else if (_i == 2) {
						left = 16 + w + 14;
					} else if (_i == 3) {
						left = 16 + 2 * w + 14 * 2;
					} else {
						_i = 1;
						left = 16;
					}
					_i++;
					// Row = ceil((i + 1) / 3) - 1; for example i = 4 gives ceil(1.67) - 1 = 1, so
					// top = 68 + h.
					double top = 0 + ((Math.ceil((i + 1f) / 3f) - 1) * (68 + h));
					
					rowTop = top;
					// The "!min250" size suffix in the cover URL is swapped for the session's
					// small-image suffix.
					coverUrls.add(book.getString("cover").replace("!min250",
							userSession.smallImageSuffix));
					coverLayouts.add(new double[]{top, w, h, left, bookId});

					// Red dot for new chapters
					ImageView red = new ImageView(activity);
					red.setVisibility(View.GONE);
					// Use the book ID as view id
					red.setId((int) bookId);
					// Set pic
					red.setImageResource(R.drawable.reddot);
					LayoutParams rp = new RelativeLayout.LayoutParams((int) (25f * metrics.density),
							(int) (25f * metrics.density));
					// Places the 25 dp dot in the cover's top-right corner, inset by the 0.5 dp
					// border padding.
					rp.setMargins((int) ((left + w - 25 - 0.5) * metrics.density),
							(int) ((top + 0.5) * metrics.density),
							0, 0);
					red.setLayoutParams(rp);
					shelfLayout.addView(red);

					// Book name layout
					LinearLayout bookNameLayout = new LinearLayout(activity);
					bookNameLayout.setOrientation(LinearLayout.VERTICAL);
					LayoutParams params = new RelativeLayout.LayoutParams(
							(int) (w * metrics.density), LayoutParams.WRAP_CONTENT
					);
					// Title and progress sit 5 dp below the cover, inside the 68 dp gap between
					// rows.
					params.setMargins((int) (left * metrics.density),
							(int) ((top + h + 5) * metrics.density),
							0, 0);
					bookNameLayout.setLayoutParams(params);
					shelfLayout.addView(bookNameLayout);

					// Book name
					TextView bookName = new TextView(activity);
					bookName.setMaxLines(2);
					bookName.setText(book.getString("bookname"));
					bookName.setTextColor(Color.parseColor("#727171"));
					LayoutParams bnp = new RelativeLayout.LayoutParams(
							(int) (w * metrics.density), LayoutParams.WRAP_CONTENT
					);
					bookName.setTextSize(14f);
					bookName.setLayoutParams(bnp);
					bookNameLayout.addView(bookName);

					// Setting up chap info
					TextView chapName = new TextView(activity);
					chapName.setMaxLines(1);
					// A progressname of "x" means unread and shows "未读/nstv-nstc"; otherwise it
					// shows "progressname-chaprank/nstv-nstc".
					if (book.getString("progressname").equals("x")) {
						chapName.setText("未读/"
								+ book.getString("nstv") + "-"
								+ book.getString("nstc"));
					} else {
						chapName.setText(book.getString("progressname")
								+ "-" + book.getString("chaprank")
								+ "/" + book.getString("nstv") + "-"
								+ book.getString("nstc"));
					}
					chapName.setTextColor(Color.parseColor("#9FA0A0"));
					chapName.setTextSize(11f);
					LayoutParams cn = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					chapName.setLayoutParams(cn);
					bookNameLayout.addView(chapName);

					// 有更新时显示红点
					if (book.getBoolean("hasnew")) {
						red.setVisibility(View.VISIBLE);
					}
				} catch (Exception _e) {
				}
			}
			// Reset the visible covers
			coverSlot = 0;
			lastFirstIndex = -1;
			loadedIndexes = new ArrayList<>();
			updateVisibleCovers();
			// 恢复滚动位置
			scrollView.scrollTo(0, savedScrollY);
			if (!ids.equals("")) {
				// The list always ends with ",", and "0.0" closes it, for example "12.5,34.2,0.0".
				ids += "0.0";
				try {
					// The body is signed with the session's sign() and sent in the _sfhash header;
					// bookCallback handles the reply.
					String editJObj = "{\"arr\":\"" + ids + "\"}";
					bookApi.addHeader("_sfhash",
							userSession.sign(editJObj));
					bookApi.post(null,
							userSession.apiBaseUrl + "new",
							new StringEntity(editJObj),
							"text/plain", bookCallback);
				} catch (UnsupportedEncodingException e) {
				}
			}
			if (toSync) {
				syncFavorites();
			}
		}else {
			// The number of books is 0
			emptyParams.setMargins(0,
					(int) ((rowTop + 68 + rowHeight) * metrics.density),
					0, 0);
			emptyView.setLayoutParams(emptyParams);
			emptyView.setText("你还没有收藏书籍哦~");
			shelfLayout.addView(emptyView);
			// An empty shelf always syncs, whatever toSync says, so favorites stored on the server
			// can arrive.
			syncFavorites();
		}
	}

	// 只加载可视区域附近的封面
	final void updateVisibleCovers() {
		// Nothing has been laid out yet, or the shelf is empty.
		if (coverLayouts == null || coverLayouts.size() <= 0) return;
		// 从可视区域的上一行开始
		int firstRow = (int) Math.ceil(Math.max(1,
				scrollView.getScrollY()
				- scrollView.getChildAt(scrollView.getChildCount() - 1).getPaddingTop()
				- (int) (132.5f * metrics.density) - notLoadedTopPX)
				/ rowStride) - 1;
		int firstIndex = firstRow * 3;
		// A window of twelve covers, that is four rows, cut short at the end of the list.
		int endIndex = Math.min(coverLayouts.size(), firstIndex + 12);
		// Unchanged window since the last call: nothing to do.
		if (firstIndex == lastFirstIndex) return;
		if (firstIndex > lastFirstIndex) {
			// 向下滚动
			for (int i = firstIndex; i < endIndex; i++) {
				if (loadedIndexes.indexOf(i) == -1) {
					// Clear
					if (coverViews[coverSlot] != null) {
						shelfLayout.removeView(coverViews[coverSlot]);
						coverViews[coverSlot] = null;
					}
					// 创建封面
					coverViews[coverSlot] = createCoverView(i);
					// Inserting at child index 0 draws the cover first, so its red dot stays on
					// top.
					shelfLayout.addView(coverViews[coverSlot], 0);
					loadedIndexes.add(i);
					Collections.sort(loadedIndexes);
					coverSlot++;
					if (coverSlot > 11) {
						coverSlot = 0;
					}
				}
			}
			// Drops the smallest indexes, whose views were the ones just replaced in the ring.
			while (loadedIndexes.size() > 12) {
				loadedIndexes.remove(0);
			}
		} else if (firstIndex < lastFirstIndex) {
			// 向上滚动
			for (int i = endIndex - 1; i >= firstIndex; i--) {
				if (loadedIndexes.indexOf(i) == -1) {
					// Scrolling up fills slots backwards, reusing the slot of the cover furthest
					// down; covers go in from the bottom up, so the ring stays in index order.
					coverSlot--;
					if (coverSlot < 0) {
						coverSlot = 11;
					}
					// Clear
					if (coverViews[coverSlot] != null) {
						shelfLayout.removeView(coverViews[coverSlot]);
						coverViews[coverSlot] = null;
					}
					// 创建封面
					coverViews[coverSlot] = createCoverView(i);
					shelfLayout.addView(coverViews[coverSlot], 0);
					loadedIndexes.add(i);
					Collections.sort(loadedIndexes);
				}
			}
			while (loadedIndexes.size() > 12) {
				// When scrolling up, the largest indexes are the ones evicted, so those are
				// trimmed.
				loadedIndexes.remove(loadedIndexes.size() - 1);
			}
		}
		// Recorded only after a pass that loaded, so a repeat call at the same scroll row returns
		// early.
		lastFirstIndex = firstIndex;
	}

	private void loadIfNeeded() {
		if (!loading) {
			loadBookList();
		}
	}

	/**
	 * Sends the local shelf (list) and removed ids (rlist) with the user's uid and token to the
	 * fav endpoint. Guests return at once. The spinner stays on until the callback runs, and it is
	 * turned off if building or posting throws.
	 */
	final void syncFavorites() {
		if (!userSession.logined) return;
		try {
			JSONObject favoriteJSON = new JSONObject();
			favoriteJSON.put("uid", userSession.userId);
			favoriteJSON.put("token", userSession.token);
			favoriteJSON.put("list", bookRepository.exportSummaries());
			favoriteJSON.put("rlist", bookRepository.getRemovedIds());
			String editJObj = favoriteJSON.toString();
			favoriteApi.addHeader("_sfhash",
					userSession.sign(editJObj));
			favoriteApi.post(null,
					userSession.apiBaseUrl + "fav",
					new StringEntity(editJObj, "UTF-8"),
					"text/plain", favoriteCallback);
			refreshLayout.setRefreshing(true);
		} catch (Exception _e) {
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * The shelf's top margin becomes 188.5 dp, the 132.5 dp header plus the notice's 56 dp.
	 */
	public void showBindNotice() {
		notLoadedTopPX = (int) (56f * metrics.density);
		bindNoticeView.setVisibility(View.VISIBLE);
		bindNoticeCloseView.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams shelfParams = (RelativeLayout.LayoutParams) shelfLayout.getLayoutParams();
		shelfParams.setMargins(0, (int) (188.5 * metrics.density), 0, 0);
	}

	public void hideBindNotice() {
		notLoadedTopPX = 0;
		bindNoticeView.setVisibility(View.GONE);
		bindNoticeCloseView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams shelfParams = (RelativeLayout.LayoutParams) shelfLayout.getLayoutParams();
		shelfParams.setMargins(0, (int) (132.5 * metrics.density), 0, 0);
	}

	// Avatar 更新
	public void refreshAvatar() {
		// 只执行一次
		if (!avatarLoaded) {
			avatarLoaded = true;
			if (userSession.logined) {
				if (userSession.avatarUrl.equals("")) {
					avatarView.setImageResource(R.drawable.avatar_notlogin);
				} else {
					avatarFile = new File(downloadManager.rootPath + "avatar.jpg");
					// A saved avatar file is reused. Otherwise the remote URL is shown and an
					// AvatarSaveListener stores it for next time.
					if (avatarFile.exists()) {
						userSession.avatarUri = "file://" + avatarFile.getPath();
						imageLoader.displayImage("file://" + avatarFile.getPath(), avatarView, avatarOptions);
					} else {
						userSession.avatarUri = userSession.avatarUrl;
						imageLoader.displayImage(userSession.avatarUrl, avatarView, avatarOptions, new AvatarSaveListener(this));
					}
				}
				userNameView.setText(userSession.nickName);
			} else {
				avatarFile = new File(downloadManager.rootPath + "avatar.jpg");
				if (avatarFile.exists()) {
					avatarFile.delete();
				}
				avatarView.setImageResource(R.drawable.avatar_notlogin);
				userNameView.setText("未登录");
			}
		}
	}

	public void refreshUserName() {
		userNameView.setText(userSession.nickName);
	}

	// 关闭长按菜单
	public void dismissPopup() {
		// Closes the popup, re-enables pull-to-refresh and clears both popup flags.
		longPressPopup.dismiss();
		refreshLayout.setEnabled(true);
		popupShow = false;
		longPressing = false;
	}

	public void refreshByMode() {
		// A clean repository only stops the spinner. Guests always reload without syncing;
		// logged-in users follow the dirtyState mapping.
		if (bookRepository.dirtyState == 0) {
			refreshLayout.setRefreshing(false);
			return;
		}
		if (!userSession.logined) {
			reloadBooks(false);
			return;
		}
		switch (bookRepository.dirtyState) {
			case 1:
				reloadBooks(true);
				break;
			case 2:
				reloadBooks(false);
				break;
			case 3:
				syncFavorites();
				break;
			default:
				reloadBooks(false);
				break;
		}
	}

	public void loadBookList() {
		// -1 means no book id to fetch, so the loading flag is cleared. Otherwise a signed
		// {"_id":…} request to the book endpoint runs on its own thread.
		long _id = bookRepository.getFavedBookId();
		if (_id != -1) {
			bookTask = new com.elridex.lib.UploadThread(userSession.apiBaseUrl + "book", "{\"_id\":" + _id + "}", userSession.sign("{\"_id\":" + _id + "}"), this);
			bookTask.start();
		} else {
			loading = false;
		}
	}

	public void postSync() {
		// Posting runs syncFavorites on the refresh layout's thread, whichever thread calls this.
		refreshLayout.post(new FavoriteSyncTask(this));
	}

	// Reloads the shelf and re-checks the bind notice; safe to call from any thread.
	public void refresh() {
		refreshLayout.post(new ShelfRefreshTask(this));
	}
}
