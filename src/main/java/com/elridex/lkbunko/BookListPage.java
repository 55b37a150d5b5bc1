/*
 * Shows a paged three-column grid of book covers inside an Android activity. openList, or
 * restoreState, fills loadedItems. showLoadedItems then lays out each item's labels and records
 * where its cover goes, and updateVisibleCovers keeps at most twelve cover ImageViews attached
 * around the scroll position. loadNextPage moves loadSkip forward by pageSize and posts the next
 * signed JSON request through sendRequest. Before a new list replaces this one, openList saves the
 * visible state into savedState and hands it to pageStack, and restoreState reads the same keys
 * back. requestBook and showLoadFailed switch the list popup's panels between a status line and a
 * retry state.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.lib.BookshelfStore;
import com.elridex.lib.DownloadManager;
import com.elridex.lib.MyScrollView;
import com.elridex.lib.Settings2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is package-visible, and every listener, runnable and response handler here is built
 * with this instance as its argument.
 */
public class BookListPage {

	/**
	 * closePopupClick and cancelClick are instance field initializers, which Java runs before this
	 * constructor body, so they are already set when the popups below use them, even though they
	 * are declared further down.
	 */
	@SuppressLint("InflateParams")
	public BookListPage(Activity ctx) {
		activity = ctx;
		metrics = activity.getResources().getDisplayMetrics();
        display = activity.getWindowManager().getDefaultDisplay();  
        // Screen width in dp, the unit all grid arithmetic in showLoadedItems uses; for example
        // 1080 px at density 3 gives 360 dp.
        screenWidthDp = display.getWidth() / metrics.density;
        // Twenty dp expressed in pixels, for example 60 at density 3.
        touchSlop = metrics.density * 20;
		imageLoader = ImageLoader.getInstance();
		// Covers are cached on disk but not in memory, scaled exactly to the view, and drawn with
		// a corner radius of one dp in pixels.
		imageOptions = new DisplayImageOptions.Builder()
        	.cacheOnDisk(true)
        	.cacheInMemory(false)
        	.imageScaleType(ImageScaleType.EXACTLY)
        	.displayer(new RoundedBitmapDisplayer((int)(1*metrics.density)))
        	.build();
		httpClient = new com.loopj.android.http.AsyncHttpClient();
		plistLayout = (LinearLayout)activity.findViewById(R.id.Plist);
		scrollView = (MyScrollView)activity.findViewById(R.id.pageListS);
        scrollView.setOnScrollListener(new ScrollLoadListener(this));
        clearHistoryButton = (TextView)activity.findViewById(R.id.clearHistory);
        clearHistoryButton.setOnClickListener(new HistoryClickListener2(this));
        titleView = (TextView)activity.findViewById(R.id.listTitle);
        refreshLayout = (SwipeRefreshLayout)activity.findViewById(R.id.PlistSRL);
		refreshLayout.setColorSchemeColors(Color.parseColor("#00b08c"));
        menuGroup = (RelativeLayout)activity.findViewById(R.id.listMenuGroup);
        gridLayout = (RelativeLayout)activity.findViewById(R.id.pageListList);
        menuArrow = (ImageView)activity.findViewById(R.id.listMenuTitleSankaku);
        menuTitle = (TextView)activity.findViewById(R.id.listMenuTitle);
        menuTitle.setOnClickListener(new ShowPanelListener(this));
        menuCover = activity.findViewById(R.id.listPopupMenuCover);
        menuCover.setOnClickListener(new HidePanelListener(this));
        menuNew = (TextView)activity.findViewById(R.id.listMenuNew);
        menuNew.setOnClickListener(new SortLatestListener(this));
        menuHot = (TextView)activity.findViewById(R.id.listMenuHot);
        menuHot.setOnClickListener(new SortHotListener(this));
        // Both footer labels are created once and reused, and both share footerParams, so setting
        // its margin positions whichever one is added next.
        noMoreView = new TextView(activity);
        noMoreView.setPadding(0, (int) (20*metrics.density), 0, (int)(20*metrics.density));
        noMoreView.setText("没有更多内容啦~");
        noMoreView.setTextColor(Color.parseColor("#9fa0a0"));
        noMoreView.setTextSize(16);
        loadingView = new TextView(activity);
        loadingView.setPadding(0, (int) (20*metrics.density), 0, (int)(20*metrics.density));
        loadingView.setText("正在加载更多内容...");
        loadingView.setTextColor(Color.parseColor("#9fa0a0"));
        loadingView.setTextSize(16);
        footerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centres the footer label horizontally within gridLayout.
        footerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_HORIZONTAL);
      activity.getLayoutInflater();
		// Long-press popup: its cancel text and its root layout both use closePopupClick.
		View bookshelfLongpressPopupView = LayoutInflater.from(activity).inflate(R.layout.bookshelf_longpress_popup,null);
		((TextView)bookshelfLongpressPopupView.findViewById(R.id.bookshelfLongpressPopupCancel)).setOnClickListener(closePopupClick);
		((RelativeLayout)bookshelfLongpressPopupView.findViewById(R.id.bookshelfLongpressPopup)).setOnClickListener(closePopupClick);
		deleteCover = bookshelfLongpressPopupView.findViewById(R.id.bookshelfLongpressPopupDeleteCover);
		detailCover = bookshelfLongpressPopupView.findViewById(R.id.bookshelfLongpressPopupDetailCover);
		nightCover = bookshelfLongpressPopupView.findViewById(R.id.globalNight);
		deleteCover.setOnClickListener(new AddHistoryListener(this));
		detailCover.setOnClickListener(new AddFavoriteListener(this));
		// Each popup is full-screen with a transparent background, so the content view covers the
		// whole window.
		longPressPopup = new PopupWindow(activity);
		longPressPopup.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		longPressPopup.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
		longPressPopup.setContentView(bookshelfLongpressPopupView);
		longPressPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		longPressPopup.setOnDismissListener(new PopupDismissListener3(this));
		activity.getLayoutInflater();
		// List popup, whose detail, favourite and download views get their own listeners below.
		View listPopupView = LayoutInflater.from(activity).inflate(R.layout.list_popup,null);
		((TextView)listPopupView.findViewById(R.id.listCancel)).setOnClickListener(cancelClick);
		((RelativeLayout)listPopupView.findViewById(R.id.listPopup)).setOnClickListener(closePopupClick);
		detailView = listPopupView.findViewById(R.id.listDetail);
		favView = listPopupView.findViewById(R.id.listFav);
		downloadView = listPopupView.findViewById(R.id.listDown);
		retryView = (TextView)listPopupView.findViewById(R.id.listRetry);
		nightOverlay = listPopupView.findViewById(R.id.globalNight);
		detailView.setOnClickListener(new FavoriteDismissListener(this));
		favView.setOnClickListener(new DownloadToggleOffListener(this));
		downloadView.setOnClickListener(new DownloadToggleOnListener(this));
		listPopup = new PopupWindow(activity);
		listPopup.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		listPopup.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
		listPopup.setContentView(listPopupView);
		listPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		listPopup.setOnDismissListener(new PopupDismissFlagsListener(this));
		// These three views are the ones requestBook and showLoadFailed rearrange.
		topPanel = (RelativeLayout)listPopupView.findViewById(R.id.listTop);
		centerPanel = (LinearLayout)listPopupView.findViewById(R.id.listCenter);
		bottomStatus = (TextView)listPopupView.findViewById(R.id.listBottom);
	}
	
	Activity activity;

	DisplayMetrics metrics;
	
    private Display display;

    private float screenWidthDp;

    /**
     * Stored as a double in pixels.
     */
    double touchSlop;

	protected ImageLoader imageLoader;
    
    private DisplayImageOptions imageOptions;
    
    private com.loopj.android.http.AsyncHttpClient httpClient;
    
    private LinearLayout plistLayout;
	
    MyScrollView scrollView;
    
    private TextView clearHistoryButton;
    
    TextView titleView;
    
    SwipeRefreshLayout refreshLayout;

    RelativeLayout menuGroup;
    
    RelativeLayout gridLayout;

    private ImageView menuArrow;
    
    TextView menuTitle;
    
    View menuCover;
    
    private TextView menuNew;

    private TextView menuHot;
	
    private TextView noMoreView;
    
    TextView loadingView;
    
    private RelativeLayout.LayoutParams footerParams;

	private View deleteCover;

	private View detailCover;
	
	View nightCover;
	
	PopupWindow longPressPopup;
	
	private View detailView;
	
	private View favView;

	private View downloadView;
	
	TextView retryView;

	View nightOverlay;
	
	PopupWindow listPopup;

	RelativeLayout topPanel;
	
	LinearLayout centerPanel;
	
	TextView bottomStatus;
	
	int categoryId;
	
	/**
	 * Top, in dp, of the last item laid out; the next batch and the footer go one row (68 dp plus
	 * coverHeight) below it.
	 */
	private double contentY;

	/**
	 * Cover height in dp from the last layout pass.
	 */
	private double coverHeight;
	
	/**
	 * Row height in pixels, unlike the dp fields, because it is divided into scroll offsets.
	 */
	private double rowHeight;
	
	/**
	 * Ring of twelve cover views, four rows of three, reused slot by slot through recycleIndex.
	 */
	private ImageView[] coverViews = new ImageView[12];
	
	private int recycleIndex = 0;
	
	/**
	 * Runs in step with itemLayouts: entry i is the cover URL of grid item i.
	 */
	private ArrayList<String> coverUrls;
	
	/**
	 * Each entry is {y, width, height, x, book id}, with positions and sizes in dp; addCoverView
	 * reads them back in that order.
	 */
	private ArrayList<double[]> itemLayouts;
    
	/**
	 * Sorted grid indices that currently hold a view in the ring, trimmed to twelve.
	 */
	private ArrayList<Integer> shownIndices;

    /**
     * Every item laid out since the list was opened; openList saves it under "data" so
     * restoreState can replay the whole list.
     */
    private JSONArray dataList;
	
	/**
	 * Builds but does not attach the cover for grid item index, turning the stored dp geometry
	 * into pixels; the caller adds it to gridLayout. For example, width 100 dp at density 3 gives
	 * a 300 px wide view.
	 */
	private ImageView addCoverView(int index) {
		double[] layout = itemLayouts.get(index);
		String url = coverUrls.get(index);
		// The view id is the book id, cast back from the double held in the layout array.
		int id = (int)layout[4];
        double y = layout[0];
        double width = layout[1];
        double height = layout[2];
        double x = layout[3];
        ImageView imageView = new ImageView(this.activity);
        imageView.setId(id);
        imageView.setBackgroundResource(R.drawable.rounde_border_image);
        // Half a dp of padding keeps the image inside the rounded border background.
        imageView.setPadding((int)(0.5*metrics.density), (int)(0.5*metrics.density), (int)(0.5*metrics.density), (int)(0.5*metrics.density));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(this.metrics.density * width), (int)(this.metrics.density * height));
        layoutParams.setMargins((int)(this.metrics.density * x), (int)(this.metrics.density * y), 0, 0);
        
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // History covers get a different touch and long-press pair from other lists, chosen from
        // requestPath when the view is built.
        if(requestPath.equals("history")){
        	imageView.setOnTouchListener(this.historyTouch);
	        imageView.setLongClickable(true);
	        imageView.setOnLongClickListener(this.historyLongPress);	
        }
        else{
        	imageView.setOnTouchListener(this.itemTouch);   	
	        imageView.setLongClickable(true);
	        imageView.setOnLongClickListener(this.listLongPress);	
        }
        // Loads asynchronously into the view with the disk-only options from the constructor.
        imageLoader.displayImage(url, imageView, imageOptions);
        return imageView;
	}
  
  // keeps at most 12 cover image views alive, recycling them around the visible rows
  final void updateVisibleCovers(){
	    // Nothing to do until showLoadedItems has recorded at least one layout.
	    if (itemLayouts != null && itemLayouts.size() > 0) {
	        int scrollY = scrollView.getScrollY()
	        - scrollView.getChildAt(scrollView.getChildCount()-1).getPaddingTop();
	        // Turns the offset into the first item of the current row. With rowHeight 600 px and
	        // scrollY 1300, ceil(2.17) is 3, minus 1 gives row 2, times 3 gives item 6; any
	        // scrollY of zero or below is raised to 1 and gives item 0.
	        int firstShow = (int)(Math.ceil(Math.max(1, scrollY) / this.rowHeight) - 1) * 3;
	        // Window of twelve items, clipped to the number laid out; with 20 items and firstShow
	        // 12, endShow is 20.
	        int endShow = Math.min(itemLayouts.size(), firstShow + 12);
	        // Work happens only when the first row changes. lastFirstIndex starts at -1, so the
	        // first call after a reset takes the downward branch and fills items 0 to 11.
	        if (firstShow != this.lastFirstIndex) {
	            if (firstShow > this.lastFirstIndex) {
	                // Scrolling down: each missing index takes the slot at recycleIndex and evicts
	                // its old view, then the ring moves forward and wraps from 11 to 0.
	                for (int i=firstShow; i<endShow; i++) {
	                    if (this.shownIndices.indexOf(i) == -1) {
	                        if (this.coverViews[recycleIndex] != null) {
	                            this.gridLayout.removeView(this.coverViews[this.recycleIndex]);
	                            this.coverViews[this.recycleIndex] = null;
	                        }
	                        this.coverViews[this.recycleIndex] = this.addCoverView(i);
	                        this.gridLayout.addView(this.coverViews[this.recycleIndex]);
	                        this.shownIndices.add(i);
	                        // Kept sorted so the trims below can drop the smallest or largest
	                        // index by position.
	                        Collections.sort(this.shownIndices);
	                        this.recycleIndex++;
	                        if (this.recycleIndex > 11) this.recycleIndex = 0;
	                    }
	                }
	                // Drops the lowest indices, those above the new window, so the list again
	                // describes no more than the ring holds.
	                while (this.shownIndices.size() > 12) {
	                    this.shownIndices.remove(0);
	                }
	            }
	            else if (firstShow < this.lastFirstIndex){
	            	for (int i=endShow-1; i>=firstShow; i--) {
	                    if (this.shownIndices.indexOf(i) == -1) {
	                    	// Scrolling up: the ring steps back before each insert, so the slot
	                    	// reused is the one filled most recently. That slot holds the lowest
	                    	// row on screen. Items go in from the bottom up, so the ring stays in
	                    	// index order.
	                    	this.recycleIndex--;
	    	                if (this.recycleIndex < 0) this.recycleIndex = 11;
	                        if (this.coverViews[recycleIndex] != null) {
	                            this.gridLayout.removeView(this.coverViews[this.recycleIndex]);
	                            this.coverViews[this.recycleIndex] = null;
	                        }
	                        this.coverViews[this.recycleIndex] = this.addCoverView(i);
	                        this.gridLayout.addView(this.coverViews[this.recycleIndex]);
	                        this.shownIndices.add(i);
	                        Collections.sort(this.shownIndices);
	                    }
	                }
	                // Scrolling up, the highest indices are the ones that fell out of the window.
	                while (this.shownIndices.size() > 12) {
	                    this.shownIndices.remove(this.shownIndices.size() - 1);
	                }
	            }
	            // Recorded only after a change, so repeated calls at the same row do nothing.
	            this.lastFirstIndex = firstShow;
	        }
	    }
  }
  
  /**
   * First grid index of the last window handled; -1 means none yet.
   */
  private int lastFirstIndex = -1;
  
  /**
   * Loads the page after the current one. Nothing happens while a load-more or a refresh is in
   * flight, so repeated scroll events cannot stack requests.
   */
  final void loadNextPage() {
	    if (!this.loadingMore && !this.refreshing) {
	    	// Puts the loading label under the last row. With contentY 436 dp and coverHeight 150
	    	// dp, its top margin is 654 dp, times density.
	    	this.footerParams.setMargins(0, (int) ((contentY+68+coverHeight)*metrics.density), 0, 0);
	    	loadingView.setLayoutParams(footerParams);
	    	this.gridLayout.addView(loadingView);
	        this.loadingMore = true;
	        // The offset moves forward before the request, and each failure path below takes it
	        // back, clamped at zero; after the first page it goes from 0 to 30.
	        this.loadSkip += this.pageSize;
	        try {
	            // Every list type sends the same paging fields plus its own selector key, and
	            // history sends no order. requestPath stays as openList set it.
	            switch (this.listType) {
	                case "search":
	                    this.requestParams = new JSONObject();
	                    this.requestParams.put("_ch", this.appConfig.channel);
	                    this.requestParams.put("_build", this.appConfig.buildNumber);
	                    this.requestParams.put("w", this.keyword);
	                    this.requestParams.put("skip", this.loadSkip);
	                    this.requestParams.put("limit", this.pageSize);
	                    this.requestParams.put("order", this.sortOrder);
	                    this.sendRequest();
	                    break;
	                case "syscat":
	                    this.requestParams = new JSONObject();
	                    this.requestParams.put("_ch", this.appConfig.channel);
	                    this.requestParams.put("_build", this.appConfig.buildNumber);
	                    this.requestParams.put("syscat", this.categoryId);
	                    this.requestParams.put("skip", this.loadSkip);
	                    this.requestParams.put("limit", this.pageSize);
	                    this.requestParams.put("order", this.sortOrder);
	                    this.sendRequest();
	                    break;
	                case "cat":
	    	            this.requestParams = new JSONObject();
	    	            this.requestParams.put("_ch", this.appConfig.channel);
	    	            this.requestParams.put("_build", this.appConfig.buildNumber);
	    	            this.requestParams.put("cat", this.categoryId);
	    	            this.requestParams.put("skip", this.loadSkip);
	    	            this.requestParams.put("limit", this.pageSize);
	    	            this.requestParams.put("order", this.sortOrder);
	    	            this.sendRequest();
	    	            break;
	    			case "history":
	    	            this.titleView.setText("历史");
	    		        this.requestParams = new JSONObject();
	    		        this.requestParams.put("_ch", this.appConfig.channel);
	    		        this.requestParams.put("_build", this.appConfig.buildNumber);
	    		        this.requestParams.put("do", "list");
	    		        this.requestParams.put("skip", this.loadSkip);
	    		        this.requestParams.put("limit", this.pageSize);
	    		        this.sendRequest();
	    		        break;
	    			case "booklist":
	    	            this.requestParams = new JSONObject();
	    	            this.requestParams.put("_ch", this.appConfig.channel);
	    	            this.requestParams.put("_build", this.appConfig.buildNumber);
	    	            this.requestParams.put("booklist", this.categoryId);
	    	            this.requestParams.put("skip", this.loadSkip);
	    	            this.requestParams.put("limit", this.pageSize);
	    	            this.requestParams.put("order", this.sortOrder);
	    	            this.sendRequest();
	    	            break;
	            }
	        } catch (Exception e) {
	            // Reached when building the JSON throws; sendRequest catches its own errors and
	            // does its own rollback.
	            Toast.makeText(this.activity, "请求失败\nError: -1", Toast.LENGTH_LONG).show();
	            this.loadingMore = false;
	            this.loadSkip -= this.pageSize;
	            this.loadSkip = Math.max(0, this.loadSkip);
	            this.gridLayout.removeView(loadingView);
	        }
	    }
  }

  /**
   * Posts requestParams to apiBaseUrl plus requestPath with a signature header, passes the
   * response to listCallback, and keeps the handle so resetState can cancel it.
   */
  private void sendRequest() {
	    try {
	        // The body is serialized once, and the same string feeds both sign and the
	        // request body, so the two always describe the same payload.
	        String json = this.requestParams.toString();
	        // The header is added to the shared client, so it is sent with later requests on that
	        // client as well.
	        this.httpClient.addHeader("_sfhash", this.appConfig.sign(json));
	        this.activeRequest = this.httpClient.post(null, this.appConfig.apiBaseUrl + this.requestPath, new StringEntity(json, "utf-8"), "text/plain", this.listCallback);
	    } catch (Exception e) {
	        Toast.makeText(this.activity, "请求失败\nError: -1", Toast.LENGTH_SHORT).show();
	        // A failed first load leaves nothing to show, so the page is popped; a failed
	        // load-more only rolls back the offset.
	        if (this.refreshing) {
	            this.pageStack.back(true);
	        }
	        // Same rollback as in loadNextPage; the inner catch keeps a failing view removal from
	        // escaping the handler.
	        try {
	            this.loadingMore = false;
	            this.loadSkip -= this.pageSize;
	            this.loadSkip = Math.max(0, this.loadSkip);
	            this.gridLayout.removeView(loadingView);
	        } catch (Exception e1) {
	        }
	    }
  }

  private View.OnLongClickListener historyLongPress = new ItemLongClickListener(this);

  private View.OnLongClickListener listLongPress = new ItemMenuLongClickListener(this);
  /**
   * Offset of the last page requested, sent as skip.
   */
  int loadSkip = 0;
  
  /**
   * Sent as limit; a batch shorter than this marks the end of the list.
   */
  int pageSize = 30;
  
  String listType = "";
  
  /**
   * Set by openList and restoreState until the first batch is laid out; while set, loadNextPage
   * does nothing and showLoadedItems starts at y 0.
   */
  boolean refreshing = false;
  
  /**
   * Default order; resetState puts it back together with the matching menu label.
   */
  int sortOrder = 2;
  
  boolean pullEnabled = true;
  
  public String keyword;
  
  /**
   * Stack position returned by switchPage, under which this list's snapshot is stored.
   */
  private int savedIndex = 0;
  
  boolean loadingMore = false;
  
  String requestPath = "list";
  
  private JSONObject requestParams;
  
  private com.loopj.android.http.AsyncHttpResponseHandler listCallback = new ListResponseHandler(this);
  
  /**
   * Compared with lastLoadTime so that each delivered batch is laid out only once.
   */
  private long loadedTime = 0L;
  
  /**
   * Set once a short or empty batch arrives, and for history, which has no paging.
   */
  boolean loadEnd = false;
  
  /**
   * The list request, which resetState cancels; pendingRequest holds the separate book request.
   */
  private com.loopj.android.http.RequestHandle activeRequest;
  
  com.loopj.android.http.RequestHandle pendingRequest;
  
  /**
   * Snapshot of this list. A "scrollY" key in it makes showLoadedItems restore the scroll
   * position.
   */
  JSONObject savedState = new JSONObject();
  
  /**
   * The batch waiting to be laid out by showLoadedItems.
   */
  JSONArray loadedItems;
  
	/**
	 * Lays out loadedItems below the current grid, or from the top while refreshing, and appends
	 * to dataList, coverUrls and itemLayouts. Title and volume labels are added for each item at
	 * once; cover images are left to updateVisibleCovers.
	 */
	@SuppressLint("ClickableViewAccessibility") final void showLoadedItems() {
			// Runs only while the list page is the current page.
			if (this.pageStack.currentPageName().equals("Plist")) {
				if(this.requestPath == "history"){
					this.pullEnabled = false;
					this.refreshLayout.setRefreshing(false);
			        this.refreshLayout.setEnabled(false);
				}
		        // lastLoadTime is set when new data arrives; a matching loadedTime means this
		        // batch is already on screen.
		        if (this.loadedTime != this.lastLoadTime) {
					int total = this.loadedItems.length();
			        if(total != 0){
			        	int nextX = 1;
			        	// Subtracts two 16 dp side margins and two 14 dp gaps. At 360 dp this
			        	// leaves 300 dp, so each cover is 100 dp wide.
			        	float contentWidth = screenWidthDp - 16 * 2 - 14 * 2;
				        double coverWidth = contentWidth / 3F;
				        // Dividing by two thirds makes covers 1.5 times as tall as wide, so 100 dp
				        // wide gives about 150 dp tall.
				        double coverHeight = coverWidth / 0.66666F;
				        this.coverHeight = coverHeight;
				        // Each row is the cover plus a 68 dp band for labels, converted to pixels
				        // for scroll arithmetic.
				        this.rowHeight = (68 + coverHeight) * this.metrics.density;
				        // A new batch starts on a fresh row under the last one, which is why nextX
				        // restarts at column 1.
				        double baseY = this.refreshing?0:(contentY+68+this.coverHeight);
				        for(int i = 0; i < total; i++){
					        try {
					            JSONObject item = this.loadedItems.getJSONObject(i);
					            this.dataList.put(item);
					            int bookId = item.getInt("_id");
					            double dataLeft = 0;
					            // nextX cycles through the columns: 1 gives x 16, 2 gives 130 and
					            // 3 gives 244 for 100 dp covers; on reaching 4 the else branch
					            // resets it to column 1.
					            if (nextX == 1) {
					                dataLeft = 16;
					            } else if (nextX == 2) {
					                dataLeft = 16 + coverWidth + 14;
					            } else if (nextX == 3) {
					                dataLeft = 16 + coverWidth * 2 + 14 * 2;
					            } else {
					                nextX = 1;
					                dataLeft = 16;
					            }
					            nextX++;
					            // Row number is ceil((i+1)/3)-1. Item 4 sits in row 1, so with 150
					            // dp covers it lands at 218 dp plus baseY.
					            this.contentY = (Math.ceil((i + 1) / 3F) - 1) * (68 + coverHeight) + baseY;
					            // Replaces the "!min250" size suffix in the cover URL with the
					            // configured small-image suffix.
					            String coverUrl = item.getString("cover").replace("!min250", this.appConfig.smallImageSuffix);
					            this.coverUrls.add(coverUrl);
					            // The element order must match what addCoverView reads back.
					            this.itemLayouts.add(new double[]{contentY, coverWidth, coverHeight, dataLeft, bookId});
			                    LinearLayout nameStack = new LinearLayout(this.activity);
			                    nameStack.setOrientation(LinearLayout.VERTICAL);
			                    RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams((int)(this.metrics.density * coverWidth), RelativeLayout.LayoutParams.WRAP_CONTENT);
			                    // The labels sit 5 dp below the cover, inside the 68 dp band.
			                    labelLayoutParams.setMargins((int)(dataLeft*this.metrics.density), (int)((contentY+coverHeight+5)*this.metrics.density), 0, 0);
			                    nameStack.setLayoutParams(labelLayoutParams);
			                    this.gridLayout.addView(nameStack);
			                    TextView titleLabel = new TextView(this.activity);
			                    titleLabel.setMaxLines(2);
			                    titleLabel.setText(item.getString("name"));
			                    titleLabel.setTextColor(Color.parseColor("#727171"));
			                    RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams((int)(this.metrics.density * coverWidth), RelativeLayout.LayoutParams.WRAP_CONTENT);
			                    titleLabel.setTextSize(14);
			                    titleLabel.setLayoutParams(titleLayoutParams);
			                    nameStack.addView(titleLabel);
			                    TextView volumeLabel = new TextView(this.activity);
			                    volumeLabel.setMaxLines(1);
			                    // Shows the nstv and nstc fields joined by a dash, on one line.
			                    volumeLabel.setText(item.getString("nstv") + "-" + item.getString("nstc"));
			                    volumeLabel.setTextColor(Color.parseColor("#9FA0A0"));
			                    volumeLabel.setTextSize(11);
			                    RelativeLayout.LayoutParams volumeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			                    volumeLabel.setLayoutParams(volumeLayoutParams);
			                    nameStack.addView(volumeLabel);
					        } catch (Exception e1) {
					        }	        	
				        }
				        // The first batch after an open or restore resets the ring and attaches
				        // the covers for the top rows right away.
				        if(this.refreshing){
				        	this.refreshing = false;
				        	this.recycleIndex = 0;
				        	this.lastFirstIndex = -1;
				        	this.shownIndices = new ArrayList<Integer>();
				        	this.updateVisibleCovers();
				        }
				        // A batch smaller than pageSize, such as 12 of 30, marks the end. The
				        // label is removed before it is added, because a view cannot be added to a
				        // parent while it still has one.
				        if(total < this.pageSize){
				        	this.loadEnd = true;
				        	this.footerParams.setMargins(0, (int) ((contentY+68+coverHeight)*metrics.density), 0, 0);
				        	noMoreView.setLayoutParams(footerParams);
				        	try{
				        		this.gridLayout.removeView(noMoreView);
				        	}catch(Exception e){}
						    this.gridLayout.addView(noMoreView);
				        }
				        this.loadedTime = this.lastLoadTime;
				        // Posted so the saved scroll position is applied after the new views have
				        // been laid out.
				        if (savedState != null && savedState.has("scrollY")) {
				            this.scrollView.post(new RestoreScrollRunnable(this));
				        }
					}
			        else{
			        	// An empty batch also ends the list; the footer goes under the previous
			        	// last row.
			        	this.loadEnd = true;
			        	this.footerParams.setMargins(0, (int) ((contentY+68+coverHeight)*metrics.density), 0, 0);
			        	noMoreView.setLayoutParams(footerParams);
			        	try{
			        		this.gridLayout.removeView(noMoreView);
			        	}catch(Exception e){}
					    this.gridLayout.addView(noMoreView);
			        }
		        }
			}
    }
	
	private View.OnTouchListener itemTouch = new ItemTouchListener2(this);
	
	private View.OnTouchListener historyTouch = new CoverTouchListener2(this);

	/**
	 * Leaves both popups open while a book request is in flight; requestBook sets loading and
	 * showLoadFailed clears it.
	 */
	public void dismissPopups() {
        if (!this.loading) {
            this.longPressPopup.dismiss();
            this.listPopup.dismiss();
        }
    }
	
	long selectedBookId;
	
	/**
	 * Titles indexed by syscat id 1 to 4; index 0 is blank.
	 */
	private String[] syscatLabels = new String[]{"","最近更新","人气排行","完结全本","专题推荐"};
	
	long lastLoadTime;
	
	/**
	 * Switches to the list page by default.
	 */
	public void openList(String type, int id) {
		openList(type,id,false);
	}
	/**
	 * With noSwitch true, the current page is reused without saving or resetting it; otherwise any
	 * list already on the stack is saved first.
	 */
	public void openList(String type, int id, boolean noSwitch) {
    	// Ignored while a page transition is animating.
    	if(!this.pageStack.isAnimating()){
    		if(!noSwitch){
    			// Saves the outgoing list's data, scroll position, visibilities, title and paging
    			// under fixed keys that restoreState reads back.
    			if (this.pageStack.indexOfPage("Plist") != -1) {
	    	        try {
	    	        	this.savedState.remove("data");
	    	            this.savedState.put("data", this.dataList);
	    	            this.savedState.put("scrollY", this.scrollView.getScrollY());
	    	            this.savedState.put("listMenuGroup", this.menuGroup.getVisibility());
	    	            this.savedState.put("listPopupMenuCover", this.menuCover.getVisibility());
	    	            this.savedState.put("clearHistory", this.clearHistoryButton.getVisibility());
	    	            this.savedState.put("listMenuTitleV", this.menuTitle.getVisibility());
	    	            this.savedState.put("listMenuTitleSankaku", this.menuArrow.getVisibility());
	    	            this.savedState.put("listTitle", this.titleView.getText());
	    	            this.savedState.put("loadSkip", this.loadSkip);
	    	            this.savedState.put("loadend", this.loadEnd);
	    	            this.savedState.put("loadOrder", this.sortOrder);
	    	            this.savedState.put("listMenuTitle", this.menuTitle.getText());
	    	            this.savedState.put("listType", this.listType);
	    	            this.savedState.put("categoryId", this.categoryId);
	    	        } catch (Exception e) {
	    	            // do nothing
	    	        }
	    	        // Stores the snapshot at the stack position this list was opened at.
	    	        this.pageStack.putState(this.savedIndex, this.savedState);
	    	        // The stored object now belongs to that stack entry; the next list starts its own.
	    	        this.savedState = new JSONObject();
	    	        // Clears the views and paging so the new list starts at skip 0.
	    	        this.resetState();
	    	    }
	    	    // The returned position is where this new list's own snapshot will be stored
	    	    // later.
	    	    this.savedIndex = this.pageStack.switchPage(this.plistLayout, "Plist");
			}
			// Fresh accumulators, and refreshing set, so the first batch is laid out from y 0 and
			// rebuilds the cover ring.
			this.dataList = new JSONArray();
			this.listType = type;
			this.categoryId = id;
    		this.refreshLayout.setEnabled(true);
	        this.refreshing = true;
	        this.itemLayouts = new ArrayList<double[]>();
	        this.coverUrls = new ArrayList<String>();
	        this.pullEnabled = true;
			this.refreshLayout.post(new ShowRefreshRunnable2(this));
			try{
				switch(type){
		            case "history":
		                this.clearHistoryButton.setVisibility(View.VISIBLE);
		                this.titleView.setText("历史");
		                // History comes from the local store with no request; setting lastLoadTime
		                // lets the showLoadedItems guard pass, and loadEnd is set because there is
		                // no paging.
		                loadedItems = pageStack.historyStore.getPageHistory();
		                this.lastLoadTime = System.currentTimeMillis();
		                this.requestPath = "history";
		                this.loadEnd = true;
		    	          // For example, 100 ms after the animation started, the render is posted
		    	          // 150 ms later.
		    	          long deltaDate = System.currentTimeMillis() - pageStack.lastAnimStart;
		    	            // render no sooner than 250 ms after the page switch
		    	            if (deltaDate >= 250) {
		    	               this.showLoadedItems();
		    	            } else {
		    	               this.refreshLayout.postDelayed(new ReloadRunnable2(this), 250 - deltaDate);
		    	            }
		                break;
		            case "syscat":
		            	// The title comes from syscatLabels by id, and only id 3 shows the sort
		            	// menu.
		            	this.titleView.setText(this.syscatLabels[id]);
		                if (id == 3) {
		                    this.menuTitle.setVisibility(View.VISIBLE);
		                    this.menuArrow.setVisibility(View.VISIBLE);
		                }
		                this.requestParams = new JSONObject();
		                this.requestParams.put("_ch", this.appConfig.channel);
		                this.requestParams.put("_build", this.appConfig.buildNumber);
		                this.requestParams.put("syscat", id);
		                this.requestParams.put("skip", this.loadSkip);
		                this.requestParams.put("limit", this.pageSize);
		                this.requestParams.put("order", this.sortOrder);
		                this.requestPath = "list";
		                this.sendRequest();
		                break;
		            case "search":
		                this.titleView.setText("搜索：" + this.keyword);
		                this.menuTitle.setVisibility(View.VISIBLE);
		                this.menuArrow.setVisibility(View.VISIBLE);

		                this.requestParams = new JSONObject();
		                this.requestParams.put("_ch", this.appConfig.channel);
		                this.requestParams.put("_build", this.appConfig.buildNumber);

		                this.requestParams.put("w", this.keyword);
		                this.requestParams.put("skip", this.loadSkip);
		                this.requestParams.put("limit", this.pageSize);
		                this.requestParams.put("order", this.sortOrder);
		                this.requestPath = "list";
		                this.sendRequest();
		                break;
		            case "cat":
		                try {
		                    // Title looked up in userData by id as a string; a missing key leaves
		                    // the title empty.
		                    this.titleView.setText(this.appConfig.userData.getString(id + ""));
		                } catch (JSONException e) {
		                }
		                this.menuTitle.setVisibility(View.VISIBLE);
		                this.menuArrow.setVisibility(View.VISIBLE);

		                this.requestParams = new JSONObject();
		                this.requestParams.put("_ch", this.appConfig.channel);
		                this.requestParams.put("_build", this.appConfig.buildNumber);
		                this.requestParams.put("cat", id);
		                this.requestParams.put("skip", this.loadSkip);
		                this.requestParams.put("limit", this.pageSize);
		                this.requestParams.put("order", this.sortOrder);
		                this.requestPath = "list";
		                this.sendRequest();
		                break;	
		            case "booklist":
		                this.titleView.setText("正在获取书单...");
		                // Booklists hide the sort menu and show a fetching title until the
		                // response arrives.
		                this.menuTitle.setVisibility(View.GONE);
		                this.menuArrow.setVisibility(View.GONE);
		                this.requestParams = new JSONObject();
		                this.requestParams.put("_ch", this.appConfig.channel);
		                this.requestParams.put("_build", this.appConfig.buildNumber);
		                this.requestParams.put("booklist", id);
		                this.requestParams.put("skip", this.loadSkip);
		                this.requestParams.put("limit", this.pageSize);
		                this.requestParams.put("order", this.sortOrder);
		                this.requestPath = "list";
		                this.sendRequest();
		                break;
		            default:
		                // An unknown list type pops the page straight away.
		                this.pageStack.back(true);
		                break;
		        }
			}catch(Exception e){
				 // Reached when building the request JSON throws; the page is popped.
				 Toast.makeText(this.activity, "请求失败\nError: -1", Toast.LENGTH_LONG).show();
		            this.pageStack.back(true);
			}
    	}
    }
	
	/**
	 * Reverses the openList snapshot, then replays the saved items as one batch through
	 * showLoadedItems with refreshing set, so the grid is rebuilt from y 0. A missing key throws
	 * and stops the restore at that point; the error is only printed.
	 */
	public void restoreState(JSONObject record, int index) {
        try {
        	this.savedIndex = index;
        	this.savedState = record;
            this.loadedItems = this.savedState.getJSONArray("data");
            this.menuGroup.setVisibility(this.savedState.getInt("listMenuGroup"));
            this.menuCover.setVisibility(this.savedState.getInt("listPopupMenuCover"));
            this.clearHistoryButton.setVisibility(this.savedState.getInt("clearHistory"));
            this.menuTitle.setVisibility(this.savedState.getInt("listMenuTitleV"));
            this.menuArrow.setVisibility(this.savedState.getInt("listMenuTitleSankaku"));
            this.titleView.setText(this.savedState.getString("listTitle"));
            this.loadSkip = this.savedState.getInt("loadSkip");
            this.loadEnd = this.savedState.getBoolean("loadend");
            this.sortOrder = this.savedState.getInt("loadOrder");
            this.menuTitle.setText(this.savedState.getString("listMenuTitle"));
            this.listType = this.savedState.getString("listType");
            this.categoryId = this.savedState.getInt("categoryId");
            // A new time makes the showLoadedItems guard treat the replay as a fresh batch.
            this.lastLoadTime = System.currentTimeMillis();
            if(this.listType == "booklist"){
            	this.titleView.setText(this.savedState.getString("booklisttitle"));
            }
            // Same 250 ms delay after the page animation as in openList.
            long deltaDate = System.currentTimeMillis() - pageStack.lastAnimStart;
            // New lists, because showLoadedItems appends the replayed items to them again.
            this.dataList = new JSONArray();
            this.itemLayouts = new ArrayList<double[]>();
            this.coverUrls = new ArrayList<String>();
            this.contentY = 0;
    		this.coverHeight = 0;
    		this.rowHeight = 0;
    		this.refreshing = true;
            if (deltaDate >= 250) {
                this.showLoadedItems();
            } else {
                this.refreshLayout.postDelayed(new RefreshRunnable(this), 250 - deltaDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Cancels the list request and puts views and paging fields back to their empty-list defaults.
	 * activeRequest is null before the first request, and the catch absorbs the resulting
	 * exception.
	 */
	public void resetState() {
        try {
            this.activeRequest.cancel(true);
        } catch (Exception e) {
            // do nothing
        }
        this.menuGroup.setVisibility(View.GONE);
        this.menuCover.setVisibility(View.GONE);
        this.clearHistoryButton.setVisibility(View.GONE);
        this.scrollView.scrollTo(0, 0);
        // Removes covers, labels and both footers in one call.
        this.gridLayout.removeAllViews();
        this.menuTitle.setVisibility(View.GONE);
        this.menuArrow.setVisibility(View.GONE);
        this.titleView.setText("");
        // Left null; openList and restoreState create new ones before the next layout.
        this.dataList = null;
        this.contentY = 0;
		this.coverHeight = 0;
		this.rowHeight = 0;
        this.loadingMore = false;
        this.loadSkip = 0;
        this.loadEnd = false;
        // The default order goes back together with its menu label.
        this.sortOrder = 2;
        this.menuTitle.setText("最热");
        // The lists may already be null, for example after a previous reset.
        try {
            this.itemLayouts.clear();
            this.itemLayouts = null;
        } catch (Exception e) {
            // do nothing
        }
        try {
            this.coverUrls.clear();
            this.coverUrls = null;
        } catch (Exception e) {
            // do nothing
        }
    }

	/**
	 * Shared by both popups' cancel text and root layout.
	 */
	private View.OnClickListener closePopupClick = new DismissPopupsListener(this);
	
	private View.OnClickListener cancelClick = new CancelClickListener(this);
	
	boolean dirty = false;
	
	 /**
	  * Receives the response to the book request sent by requestBook.
	  */
	 private com.loopj.android.http.AsyncHttpResponseHandler requestCallback = new BookInfoHandler(this);

	   public BookDetailPage bookPage;
	    
	    public boolean visible = false;
	    
	    boolean loading = false;
	    
	    boolean downloadMode = false;
	    
	    public DownloadManager downloadManager;

	    public PageNavigator pageStack;
	    
	   public Settings2 appConfig;
	    
	    public SharedPreferences prefs;

	    public BookshelfStore bookshelf;
	    
	    /**
	     * Switches the list popup to its status view and posts {"_id": id}, signed the same way as
	     * sendRequest, to the book endpoint. While loading is true, dismissPopups leaves both
	     * popups open.
	     */
	    void requestBook(long id){
			this.loading = true;
			// Shrinks the top panel to 140 dp and hides the centre panel, so only the status line
			// shows below it.
			this.topPanel.getLayoutParams().height = (int)(140*metrics.density);
			this.centerPanel.setVisibility(View.GONE);
			if(this.downloadMode){
				this.bottomStatus.setText("正在准备下载数据...");
			} else {
				this.bottomStatus.setText("正在请求收藏数据...");
			}
			this.bottomStatus.setVisibility(View.VISIBLE);
			this.retryView.setVisibility(View.GONE);
			try{
				// The id is a long, so it goes into the JSON unquoted.
				String json = "{\"_id\":"+id+"}";
			    this.httpClient.addHeader("_sfhash", this.appConfig.sign(json));
	            this.pendingRequest = httpClient.post(null, this.appConfig.apiBaseUrl+"book", new StringEntity(json, "utf-8"), "text/plain", requestCallback);
			}catch(Exception e){
				showLoadFailed();
			}
		}
		/**
		 * Clears loading so the popups can be dismissed again, and shows a failure message that
		 * depends on downloadMode, next to the retry view.
		 */
		final void showLoadFailed(){
			this.loading = false;
			if(this.downloadMode){
				this.bottomStatus.setText("下载失败，请重试");
			} else {
				this.bottomStatus.setText("收藏失败，请重试");
			}
			this.retryView.setVisibility(View.VISIBLE);
		}

}
