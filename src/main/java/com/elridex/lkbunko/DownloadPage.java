/*
 * Shows the download queue as a three-column grid of books in a scroll view. buildList reads
 * downloadManager.downloadData, sorts the books by their "update" value and, for each one, adds a
 * touch view, a progress mask, a status text and a name label to listLayout. Cover images are made
 * separately by updateVisibleCovers, which keeps at most twelve of them in a ring and runs on each
 * scroll. The listener classes share state with this class through package fields such as
 * pressedBookId and longPressActive. show runs initPopup before buildList because listLayout,
 * scrollView and the popup exist only after inflation.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elridex.lib.DownloadManager;
import com.elridex.lib.JsonKeyComparator;
import com.elridex.lib.MyScrollView;
import com.elridex.lib.RoundView;
import com.elridex.lib.Settings2;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

public class DownloadPage {
	private Activity activity;
	private FrameLayout container;
	public Settings2 settings;
	RelativeLayout listLayout;
	public PageNavigator switcher;
	public DownloadDetailPage detailPage;
	public DownloadManager downloadManager;
	/**
	 * Per book: {top, width, height, left, bookId, coverId}, with positions in dp; createCoverView
	 * multiplies them by density.
	 */
	private ArrayList<double[]> coverBounds;
	private ArrayList<String> coverUrls;
	private ArrayList<Integer> bookIds;
	/**
	 * Row pitch in pixels, cover height plus 53 dp; updateVisibleCovers divides the scroll offset
	 * by it to find a row.
	 */
	private double rowHeight;
	private MyScrollView scrollView;
	private int statusBarHeight;
	/**
	 * Cover height in pixels; refreshProgress scales it by the unfinished fraction to size a mask.
	 */
	private double maskFullHeight;
	TextView pauseButton;
	
	/**
	 * Static, so shared by all instances. Index i matches bookIds and maskViews, as a book adds to
	 * all three lists together.
	 */
	static private ArrayList<TextView> statusTexts;
	static private ArrayList<RoundView> maskViews;
	static private DecimalFormat decimalFormat;
	
	private DisplayMetrics metrics;
	private Display display;
	private float screenWidth;
	/**
	 * Pixels (20 dp) a finger may move before CoverTouchListener stops treating the touch as a
	 * tap.
	 */
	double touchSlop;
	PopupWindow longPressPopup;
	View nightMask;
	
	private View.OnClickListener dismissClickListener;
	/**
	 * Ring of twelve cover views; coverSlot is the next slot to reuse when scrolling down.
	 */
	private ImageView[] coverImages;

	/**
	 * Set on long press from the touched view's id, which buildList sets to the book id; read by
	 * the delete and detail listeners.
	 */
	long pressedBookId;
	String pressedBookName;
	/**
	 * True from a long press until the popup is dismissed; while set, releasing a touch does not
	 * open the detail page.
	 */
	boolean longPressActive = false;
	public boolean popupShowing = false;
	/**
	 * Makes initPopup inflate the page and build the popup only once.
	 */
	private boolean inflated = false;
	private int coverSlot = 0;
	/**
	 * Sorted coverBounds indexes that have had a cover created, capped at twelve entries after
	 * each update.
	 */
	private ArrayList<Integer> loadedIndexes;
	/**
	 * -1 so the first update after buildList counts as a downward move from before index 0.
	 */
	private int lastStartIndex = -1;
	/**
	 * Written by clearAll and applied at the end of buildList, so a rebuild after a delete keeps
	 * the scroll position.
	 */
	private int savedScrollY=0;
	
	private View deleteCover, detailCover;
	private View downloadView;
	private DisplayImageOptions coverOptions;
	protected ImageLoader imageLoader;
	
	private View.OnLongClickListener longClickListener;
	private View.OnTouchListener coverTouchListener;
	private ArrayList<JSONObject> books;
	
	public DownloadPage(Activity p_activity, FrameLayout p_container, int p_statusBarHeight) {
		longClickListener = new BookLongClickListener2(this);
		coverTouchListener = new CoverTouchListener(this);
		dismissClickListener = new DismissClickListener(this);
		activity = p_activity;
		container = p_container;
		statusBarHeight = p_statusBarHeight;
		metrics = p_activity.getResources().getDisplayMetrics();
		display = p_activity.getWindowManager().getDefaultDisplay();
		// Screen width in dp, e.g. 1080 px at density 3.0 gives 360.
		screenWidth = display.getWidth() / metrics.density;
		touchSlop = 20 * metrics.density;
		imageLoader = ImageLoader.getInstance();
		// Network covers: cached on disk, not in memory, scaled exactly to the view, corners
		// rounded by 1 dp worth of pixels.
		coverOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.cacheInMemory(false)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer((int) (1 * metrics.density)))
				.build();
		// Same as coverOptions except that cacheOnDisk is false.
		localCoverOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(false)
				.cacheInMemory(false)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer((int) (1 * metrics.density)))
				.build();
		// Twelve slots, the same cap updateVisibleCovers applies: four rows of three covers.
		coverImages = new ImageView[12];
		// Formats megabyte values with two decimals in buildList and refreshProgress.
		decimalFormat = new DecimalFormat("0.00");
	}

	/**
	 * Builds the cover ImageView for coverBounds index i, placed by its dp bounds converted to
	 * pixels. Its id is the coverId, which CoverTouchListener looks up through the touch view's
	 * pageDwonloadbkID tag. A cover.jpg saved under rootPath plus the book id is shown from the
	 * file without disk caching; otherwise the url is loaded with coverOptions.
	 */
	private ImageView createCoverView(int i)
	{
		double[] bounds = coverBounds.get(i);
		String url = coverUrls.get(i);
		int bookId = (int) bounds[4];
		int coverId = (int) bounds[5];
		double top = bounds[0];
		double width = bounds[1];
		double height = bounds[2];
		double left = bounds[3];
		ImageView imageView = new ImageView(activity);
		imageView.setId(coverId);
		imageView.setBackgroundResource(R.drawable.rounde_border_image);
		// Half a dp of padding, truncated to whole pixels: density 3.0 gives 1 px.
		imageView.setPadding((int)(1*metrics.density*0.5),(int)(1*metrics.density*0.5),(int)(1*metrics.density*0.5),(int)(1*metrics.density*0.5));
		LayoutParams coverParams = new LayoutParams((int) (width*metrics.density), (int) (height*metrics.density));
		coverParams.setMargins((int) (left*metrics.density), (int) (top*metrics.density), 0, 0);
		imageView.setLayoutParams(coverParams);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		File file = new File(downloadManager.rootPath+bookId+"/cover.jpg");
		if(file.exists())
		{
			imageLoader.displayImage("file://" + file.getPath(),imageView,localCoverOptions);
		}
		else
		{
			imageLoader.displayImage(url, imageView, coverOptions);
		}
		return imageView;
	}
	private DisplayImageOptions localCoverOptions;
	
	/**
	 * Inflates the page into the container and builds the long-press popup. downloadManager must
	 * be set first, because the pause label reads its paused flag.
	 */
	@SuppressLint("InflateParams")
	private void initPopup()
	{
		if(!inflated)
		{
			// Inflated with attachToRoot false and then added by hand, so the returned view is the
			// page root rather than the container.
			downloadView = LayoutInflater.from(activity).inflate(R.layout.page_download, container, false);
			container.addView(downloadView);

			// Sizes the status bar spacer to the height passed to the constructor.
			downloadView.findViewById(R.id.statusBarBackground).getLayoutParams().height = statusBarHeight;
			
			listLayout = (RelativeLayout) downloadView.findViewById(R.id.pageDownloadList);
			scrollView = (MyScrollView) downloadView.findViewById(R.id.pageDownloadS);
			scrollView.setOnScrollListener(new ScrollListener3(this));
			pauseButton = (TextView) downloadView.findViewById(R.id.downloadPause);
			pauseButton.setOnClickListener(new PauseClickListener(this));
			if(downloadManager.paused) pauseButton.setText("开始"); else pauseButton.setText("暂停");
			
			final View popupView = LayoutInflater.from(activity).inflate(R.layout.bookshelf_longpress_popup, null);
			popupView.findViewById(R.id.bookshelfLongpressPopupCancel).setOnClickListener(dismissClickListener);
			// Tapping the popup's own area closes it, the same as the cancel button.
			popupView.findViewById(R.id.bookshelfLongpressPopup).setOnClickListener(dismissClickListener);
			deleteCover = popupView.findViewById(R.id.bookshelfLongpressPopupDeleteCover);
			detailCover = popupView.findViewById(R.id.bookshelfLongpressPopupDetailCover);
			nightMask = popupView.findViewById(R.id.globalNight);
			deleteCover.setOnClickListener(new DeleteClickListener(this));
			detailCover.setOnClickListener(new DetailClickListener2(this));
			// Full-screen popup with a transparent background, shown by BookLongClickListener2.
			longPressPopup = new PopupWindow(activity);
			longPressPopup.setWidth(LayoutParams.MATCH_PARENT);
			longPressPopup.setHeight(LayoutParams.MATCH_PARENT);
			longPressPopup.setContentView(popupView);
			longPressPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Resets longPressActive and popupShowing on every dismissal, whatever closed the
			// popup.
			longPressPopup.setOnDismissListener(new PopupDismissListener2(this));
			
			inflated = true;
		}
	}
	/**
	 * Maps the scroll offset to a row and makes sure covers exist for the twelve indexes (four
	 * rows) from that row on. With rowHeight 600 px, scrollY 1300 and top padding 100, the offset
	 * is 1200, the row is ceil(2.0) = 2 and startIndex is 3, so indexes 3 to 14 are wanted.
	 * Nothing happens when coverBounds is null or empty, or when startIndex has not changed.
	 */
	final void updateVisibleCovers()
	{
		if(coverBounds != null && coverBounds.size() > 0)
		{
			int scrollPositionY = scrollView.getScrollY();
			// The last child's top padding is taken off so that offsets count from the first row.
			int topPaddingY = scrollView.getChildAt(scrollView.getChildCount()-1).getPaddingTop();
			// Clamped to 1 so the row is at least 1 and startIndex never drops below 0 at the top.
			scrollPositionY = Math.max(1, scrollPositionY - topPaddingY);
			int firstMatchingRow = (int) Math.ceil(scrollPositionY/rowHeight);
			int startIndex = (firstMatchingRow-1)*3;
			int endIndex = Math.min(coverBounds.size(), startIndex + 12);
			if(startIndex != lastStartIndex)
			{
				// Scrolling down: each missing index, in ascending order, goes into coverSlot,
				// replacing whatever view that slot held; the slot then advances, wrapping from 11
				// to 0.
				if(startIndex > lastStartIndex)
				{
					for(int i = startIndex;i < endIndex; i++)
					{
						if(loadedIndexes.indexOf(i) == -1)
						{
							if(coverImages[coverSlot] != null)
							{
								listLayout.removeView(coverImages[coverSlot]);
								coverImages[coverSlot] = null;
							}
							coverImages[coverSlot] = createCoverView(i);
							// Index 0 puts the cover below the touch view, mask and texts that
							// buildList added, so they draw over it.
							listLayout.addView(coverImages[coverSlot],0);
							loadedIndexes.add(i);
							Collections.sort(loadedIndexes);
							coverSlot++;
							if(coverSlot > 11){coverSlot = 0;}
						}
					}
					// Drops the lowest indexes, the rows scrolled past; their views stay until
					// their slot is reused.
					while(loadedIndexes.size() > 12)
					{
						loadedIndexes.remove(0);
					}
				}
				else if(startIndex < lastStartIndex)
				{
					// Scrolling up: walks the wanted range from its last index back to startIndex.
					for(int i = endIndex - 1;i >= startIndex; i--)
					{
						if(loadedIndexes.indexOf(i) == -1)
						{
							// Scrolling up steps the ring backwards first, reusing the slot filled
							// most recently; covers go in from the bottom up, so the ring stays in
							// index order.
							coverSlot--;
							if(coverSlot<0){coverSlot=11;}
							if(coverImages[coverSlot] != null)
							{
								listLayout.removeView(coverImages[coverSlot]);
								coverImages[coverSlot] = null;
							}
							coverImages[coverSlot] = createCoverView(i);
							listLayout.addView(coverImages[coverSlot],0);
							loadedIndexes.add(i);
							Collections.sort(loadedIndexes);
						}
					}
					// Drops the highest indexes, the rows left below the view.
					while(loadedIndexes.size() > 12)
					{
						loadedIndexes.remove(loadedIndexes.size()-1);
					}
				}
				lastStartIndex = startIndex;
			}
			else
			{
				return;
			}
		}
	}
	/**
	 * Needs initPopup to have run, because longPressPopup is null before it.
	 */
	public void dismissPopup()
	{
		longPressPopup.dismiss();
	}
	/**
	 * Saves the scroll offset, empties listLayout and drops every data list. Each list is cleared
	 * in its own try, so one that is still null, as before the first buildList, does not stop the
	 * others.
	 */
	public void clearAll()
	{
		savedScrollY = scrollView.getScrollY();
		scrollView.scrollTo(0, 0);
		listLayout.removeAllViews();
		rowHeight = 0;
		try
		{
			books.clear();
			books = null;
		}
		catch(Exception ex)
		{

		}
		try
		{
			coverBounds.clear();
			coverBounds = null;
		}
		catch(Exception ex){}
		try
		{
			coverUrls.clear();
			coverUrls = null;
		}
		catch(Exception ex){}
		try
		{
			bookIds.clear();
			bookIds = null;
		}
		catch(Exception ex){}
		try
		{
			statusTexts.clear();
			statusTexts = null;
		}
		catch(Exception ex){}
		try
		{
			maskViews.clear();
			maskViews = null;
		}
		catch(Exception ex){}
	}
	/**
	 * Does nothing while the page switcher is animating; otherwise switches to this page and fills
	 * the list.
	 */
	public void show()
	{
		if (switcher.isAnimating()) 	{return;} 
		initPopup();
		switcher.switchPage(downloadView, "Pdownload");
		buildList();
	}
	/**
	 * Adds views without removing existing ones; the delete path calls clearAll first. Needs
	 * initPopup to have run, with downloadManager and settings set.
	 */
	public void buildList()
	{
		//清空列表,准备添加
		coverBounds = new ArrayList<double[]>();
		coverUrls = new ArrayList<String>();
		bookIds = new ArrayList<Integer>();
		statusTexts = new ArrayList<TextView>();
		maskViews = new ArrayList<RoundView>();
		// Column width in dp: screen width minus two 16 dp margins and two 14 dp gaps, split three
		// ways. At 360 dp this is (360 - 32 - 28) / 3 = 100, giving a cover height near 150 dp
		// (width / 0.66666) and a row of about 203 dp.
		double colW = (screenWidth - 16*2 - 14*2)/3;//计算列宽
		double colH = colW/0.66666f;
		maskFullHeight = colH * metrics.density;
		rowHeight = (colH + 53)*metrics.density;//行高
		int col = 1;
		int coverId = 0;
		books = new ArrayList<JSONObject>();
		// Books lacking "update" get the current time written into downloadData itself, so every
		// book has a sort key; entries that are not objects are skipped by the catch.
		Iterator<?> keys = downloadManager.downloadData.keys();
		while(keys.hasNext())
		{
			String key = keys.next().toString();
			try
			{
				if(!downloadManager.downloadData.getJSONObject(key).has("update"))
				{
					downloadManager.downloadData.getJSONObject(key).put("update", System.currentTimeMillis());
				}
				books.add(downloadManager.downloadData.getJSONObject(key));
			}
			catch(Exception ex)
			{
			}
		}
		// Order comes from JsonKeyComparator on "update"; list index i then fixes each book's grid
		// cell.
		Collections.sort(books,new JsonKeyComparator("update"));
		for(int i=0,len=books.size();i<len;i++)
		{
			try
			{
				JSONObject book = books.get(i);
				int bookId = book.getInt("_id");
				double left = 16;
				// col runs 1, 2, 3, and column three resets it to 0 so the increment brings it
				// back to 1. With colW 100 the left edges are 16, 130 and 244 dp.
				if (col==1) {
					left = 16;
				} else if (col==2) {
					left = 16 + colW + 14;
				} else if (col==3) {
					left = 16 + colW * 2 + 14 * 2;
					col = 0;
				}
				col++;
				// Row from index: i = 0 to 2 gives row 0; i = 3 gives ceil(4/3) - 1 = 1, so top =
				// colH + 53.
				double top = (Math.ceil((i+1)/3f)-1) * (colH + 53);
				// coverId rises twice per book, first for the cover and then for the mask below:
				// the first book gets 1 and 2, the second 3 and 4.
				coverId ++;
				coverUrls.add(book.getString("cover").replace("!min250", settings.smallImageSuffix));
				coverBounds.add(new double[]{top,colW,colH,left,bookId,coverId});
				
				
				// Transparent touch target over the cover. Its id is the book id, and its tags
				// carry the cover id, mask id and name for the listeners.
				View coverCover = new View(activity);
				coverCover.setTag(R.id.pageDwonloadbkID, coverId);
				LayoutParams cc_lp = new LayoutParams((int) (colW*metrics.density), (int) (colH*metrics.density));
				cc_lp.setMargins((int) (left*metrics.density), (int) (top*metrics.density), 0, 0);
				coverCover.setLayoutParams(cc_lp);
				
				coverCover.setId(bookId);
				coverCover.setTag(R.id.pageDwonloadBookname, book.getString("name"));
				listLayout.addView(coverCover);
				coverCover.setOnTouchListener(coverTouchListener);
				coverCover.setLongClickable(true);
				coverCover.setOnLongClickListener(longClickListener);
				// Volume statuses 1, 2 and 3 set the active, paused and waiting flags; any other
				// value counts as an error.
				boolean waitFlag = false;
				boolean onFlag = false;
				boolean pauseFlag = false;
				int errorFlag = 0;
				//统计总下载量与总下载已完成&下载状态
				float allLoaded = 0;
				float allTotal = 0;
				int allCount = 0;
				int status = 3;
				Iterator<?> vikeys = book.getJSONObject("vols").keys();
				while(vikeys.hasNext())
				{
					String vikey = vikeys.next().toString();
					if(book.getJSONObject("vols").getJSONObject(vikey).getInt("status") == 1)
					{
						onFlag = true;
					}
					else if(book.getJSONObject("vols").getJSONObject(vikey).getInt("status") == 2)
					{
						pauseFlag = true;
					}
					else if(book.getJSONObject("vols").getJSONObject(vikey).getInt("status") == 3)
					{
						waitFlag = true;
					}
					else
					{
						errorFlag++;
					}
					allCount ++;
					// Bytes converted to megabytes.
					allLoaded += (float)book.getJSONObject("vols").getJSONObject(vikey).getLong("loaded")/1024/1024;
					allTotal += (float)book.getJSONObject("vols").getJSONObject(vikey).getLong("total")/1024/1024;
				}
				// If every total is zero this is NaN, which the int casts below turn into 0.
				float progPercent = allLoaded/allTotal;
				// Paused wins over waiting, and active needs neither: statuses {1,1} give 1, {1,2}
				// give 2, {1,3} give 3. When every volume is an error, including a book with no
				// volumes, 0 overrides all.
				status = 3;
				if(onFlag && !pauseFlag && !waitFlag)
				{
					status = 1;
				}
				if(pauseFlag)
				{
					status = 2;
				}
				if(waitFlag && !pauseFlag)
				{
					status = 3;
				}
				if(errorFlag == allCount)
				{
					status = 0;
				}
				TextView t = new TextView(activity);
				// Waiting and error show a word. Paused and active show percent and sizes, e.g.
				// 12.5 of 50 MB reads 25% over 12.50/50.00 MB.
				if(status == 3)
				{
					t.setText("等待中");
				}
				else if(status == 0)
				{
					t.setText("错误");
				}
				else
				{
					t.setText((int)(progPercent*100)+"%\n"+decimalFormat.format(allLoaded)+"/"+decimalFormat.format(allTotal)+" MB");
				}
				coverId++;
				RoundView progressMask = new RoundView(activity);
				// The mask covers the unfinished share from the top: at 25% done it is 75% of the
				// cover height.
				LayoutParams maskParams = new LayoutParams((int) (colW*metrics.density),(int) ((1-progPercent)*colH*metrics.density));
				maskParams.setMargins((int) (left*metrics.density), (int) (top*metrics.density), 0, 0);
				progressMask.setLayoutParams(maskParams);
				progressMask.setTag(coverId);
				progressMask.setBackgroundColor(0x50222222);
				coverCover.setTag(R.id.pageDwonloadCoverID, coverId);
				listLayout.addView(progressMask);
				maskViews.add(progressMask);
				t.setTextColor(Color.parseColor("#ffffff"));
				LayoutParams statusParams = new LayoutParams((int) (colW*metrics.density), (int) (colH*metrics.density));
				statusParams.setMargins((int) (left*metrics.density), (int) (top*metrics.density), 0, 0);
				t.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
				t.setShadowLayer(3, 3, 3, Color.parseColor("#000000"));
				t.setTextSize(12);
				t.setLayoutParams(statusParams);
				listLayout.addView(t);
				statusTexts.add(t);
				// Added with its status text and mask, so a book whose lookups threw above leaves
				// no id behind.
				bookIds.add(bookId);
				// An active book hides its text and collapses its mask.
				if(status == 1)
				{
					t.setVisibility(View.GONE);
					progressMask.getLayoutParams().height = 0;
				}
				TextView bookname = new TextView(activity);
				bookname.setMaxLines(2);
				bookname.setText(book.getString("name"));
				bookname.setTextColor(Color.parseColor("#727171"));
				LayoutParams lp = new LayoutParams((int) (colW*metrics.density), LayoutParams.WRAP_CONTENT);
				// The name sits 5 dp below the cover and wraps to at most two lines.
				lp.setMargins((int) (left*metrics.density), (int) ((top+colH+5)*metrics.density), 0, 0);
				bookname.setTextSize(14);
				bookname.setLayoutParams(lp);
				listLayout.addView(bookname);
			}
			catch(Exception ex)
			{
			}
		}
		// The ring restarts for the new list, then the offset saved by clearAll is restored.
		coverSlot = 0;
		lastStartIndex = -1;
		loadedIndexes = new ArrayList<Integer>();
		updateVisibleCovers();
		scrollView.scrollTo(0, savedScrollY);
	}
	/**
	 * Recounts the status of the book whose id equals downloadTask[0], then updates its text and
	 * mask through the same index i into bookIds, statusTexts and maskViews. Unlike buildList, an
	 * active volume sets the active flag only when its "ready" value is 1. Any exception, such as
	 * a missing key or a list that is still null, ends the refresh silently.
	 */
	public void refreshProgress()
	{
		try
		{
			int len = bookIds.size();
			for(int i=0;i<len;i++)
			{
				int bookId = bookIds.get(i);
				if(bookId != downloadManager.downloadTask[0])
				{
					continue;
				}
				boolean waitFlag = false;
				boolean onFlag = false;
				boolean pauseFlag = false;
				int errorFlag = 0;
				int status = 3;
				//统计总下载量与总下载已完成&下载状态
				float allLoaded = 0;
				float allTotal = 0;
				int allCount = 0;
				Iterator<?> vikeys = downloadManager.downloadData.getJSONObject(bookId+"").getJSONObject("vols").keys();
				while(vikeys.hasNext())
				{
					String vikey = vikeys.next().toString();
					if(downloadManager.downloadData.getJSONObject(bookId+"").getJSONObject("vols").getJSONObject(vikey).getInt("status") == 1)
					{
						// An active volume that is not ready sets no flag, so on its own it leaves
						// the status at 3.
						if(downloadManager.downloadData.getJSONObject(bookId+"").getJSONObject("vols").getJSONObject(vikey).getInt("ready") == 1)
						{
							onFlag = true;
						}
					}
					else if(downloadManager.downloadData.getJSONObject(bookId+"").getJSONObject("vols").getJSONObject(vikey).getInt("status") == 2)
					{
						pauseFlag = true;
					}
					else if(downloadManager.downloadData.getJSONObject(bookId+"").getJSONObject("vols").getJSONObject(vikey).getInt("status") == 3)
					{
						waitFlag = true;
					}
					else
					{
						errorFlag++;
					}
					allCount ++;
					allLoaded += (float)downloadManager.downloadData.getJSONObject(bookId+"").getJSONObject("vols").getJSONObject(vikey).getLong("loaded")/1024/1024;
					allTotal += (float)downloadManager.downloadData.getJSONObject(bookId+"").getJSONObject("vols").getJSONObject(vikey).getLong("total")/1024/1024;
				}
				float progPercent = allLoaded/allTotal;
				status = 3;
				if(onFlag && !pauseFlag && !waitFlag)
				{
					status = 1;
				}
				if(pauseFlag)
				{
					status = 2;
				}
				if(waitFlag && !pauseFlag)
				{
					status = 3;
				}
				if(allCount == errorFlag)
				{
					status = 0;
				}
				if(status == 3)
				{
					statusTexts.get(i).setText("等待中");
				}
				else if(status == 0)
				{
					statusTexts.get(i).setText("错误");
				}
				else if(status == 2)
				{
					statusTexts.get(i).setText((int)(progPercent*100)+"%\n"+decimalFormat.format(allLoaded)+"/"+decimalFormat.format(allTotal)+" MB");
				}
				else if(status == 1)
				{
					// Active hides both views; progPercent 0 makes the hidden mask full height.
					progPercent = 0;
					statusTexts.get(i).setVisibility(View.GONE);
					maskViews.get(i).setVisibility(View.GONE);
				}
				// Mask height follows the remaining work: at 40% done it is 60% of maskFullHeight.
				LayoutParams lp = (LayoutParams) maskViews.get(i).getLayoutParams();
				lp.height = (int) (maskFullHeight*(1-progPercent));
				maskViews.get(i).setLayoutParams(lp);
			}
		}
		catch(Exception ex)
		{

		}
	}
}
