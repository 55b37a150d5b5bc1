/*
 * Shows a scrolling two-column grid of cover images with titles, fetched a page at a time from the
 * "speical" endpoint. loadFirstPage builds the views once, switches to the page and posts the
 * first request. ScrollChangeListener calls loadNextPage near the bottom.
 * SpecialListResponseHandler stores each reply and calls renderItems, which adds title views and
 * records each item's rectangle and image URL. updateVisibleImages keeps at most twelve
 * ImageViews, created for the rows near the scroll position and recycled through a ring of slots,
 * and reset clears the content and paging state for a fresh start.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elridex.lib.MyScrollView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SpecialListView
{
	public PageNavigator host;
	private View rootView;
	private Display display;
	private DisplayMetrics metrics;
	/**
	 * Screen width in dp; renderItems derives both column widths from it.
	 */
	private float screenWidthDp;
	
	protected ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	private com.loopj.android.http.RequestHandle request;
	private com.loopj.android.http.AsyncHttpClient httpClient;
	
	/**
	 * Height of one grid row in pixels (title band plus image), used to turn a scroll offset into
	 * a row number; headerHeight, in dp, equals one image height.
	 */
	private double rowHeight;
	private double headerHeight;
	
	RelativeLayout contentLayout;
	MyScrollView scrollView;
	SwipeRefreshLayout refreshLayout;
	
	private ArrayList<double[]> layoutRects; //[0]y; [1]width; [2]height; [3]x; [4]id;
	/**
	 * Parallel to layoutRects: entry k is the cover URL of the item whose rectangle is
	 * layoutRects[k], in arrival order across all pages.
	 */
	private ArrayList<String> imageUrls;
	private RelativeLayout.LayoutParams centerParams;
	private TextView emptyView;
	TextView loadingView;
	/**
	 * Sorted item indexes that have been given an ImageView, trimmed to twelve entries after each
	 * pass.
	 */
	private ArrayList<Integer> loadedIndexes;
	/**
	 * Ring of twelve ImageView slots; viewCursor is the next slot to fill when scrolling down.
	 */
	private ImageView[] imageViews = new ImageView[12];
	private int viewCursor = 0;
	/**
	 * First item index handled by the last updateVisibleImages pass; -1 makes the first pass count
	 * as scrolling down, since the index computed there is never below 0.
	 */
	private int lastFirstIndex = -1;
	
	JSONObject response;
	JSONArray dataArray;
	
	public BookListPage listPage;
	
	public boolean initialized = false;
	
	/**
	 * Skip offset sent with each request; loadNextPage raises it by pageSize (30) before sending,
	 * and a failed request lowers it again.
	 */
	int skipCount = 0;
	int pageSize = 30;
	
	/**
	 * Set from loadFirstPage until the first reply is rendered; while set, loadNextPage does
	 * nothing and errors call host.back(true).
	 */
	boolean firstLoad = false;
	boolean refreshing = false;
	/**
	 * True from sending a next-page request until its reply or failure, which blocks duplicate
	 * requests.
	 */
	boolean loadingMore = false;
	
	/**
	 * Top in dp of the row holding the last placed item; the notices and the next page's first row
	 * are placed below it.
	 */
	private double currentY;
	/**
	 * Movement in pixels, 20 dp, past which ImageTouchListener no longer treats a touch as a tap.
	 */
	double touchSlop;
	
	/**
	 * One handler instance serves both first-page and next-page requests.
	 */
	private com.loopj.android.http.AsyncHttpResponseHandler responseHandler = new SpecialListResponseHandler(this);
	
	/**
	 * Update value of the latest reply; renderItems skips a reply whose stamp equals
	 * lastLoadedStamp, so the same data is not laid out twice.
	 */
	long updateStamp;
	
	private long lastLoadedStamp = 0;
	/**
	 * Set once a page returns fewer than pageSize items, or none; ScrollChangeListener then stops
	 * asking for more.
	 */
	boolean noMoreData = false;
	
	/**
	 * Builds, once, everything that outlives one listing: density values, image options (disk
	 * cache only, corners rounded by 1 dp), the HTTP client, the inflated page added to
	 * host.container, and the loading and end notice views. Later calls do nothing because
	 * initialized is set.
	 */
	private void initViews()
	{
		if(!initialized)
		{
			metrics = host.activity.getResources().getDisplayMetrics();
			display = host.activity.getWindowManager().getDefaultDisplay();
			// Example: a display 1080 px wide at density 3 gives 360 dp.
			screenWidthDp = (float)display.getWidth() / metrics.density;
			
			// Example: at density 3 the slop is 60 px.
			touchSlop = 20 * metrics.density;
			
			imageLoader = ImageLoader.getInstance();
			displayOptions = new DisplayImageOptions.Builder()
															.cacheOnDisk(true)
															.cacheInMemory(false)
															.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
															.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer((int)(1 * metrics.density)))
															.build();
			
			httpClient = new com.loopj.android.http.AsyncHttpClient();

			host.activity.getLayoutInflater();
			rootView = LayoutInflater.from(host.activity).inflate(R.layout.page_speical, host.container, false);
			host.container.addView(rootView);
			rootView.findViewById(R.id.statusBarBackground).getLayoutParams().height = host.statusBarHeight;
			
			contentLayout = (RelativeLayout)host.activity.findViewById(R.id.pageSpeicalList);
			scrollView = (MyScrollView)host.activity.findViewById(R.id.pageSpeicalS);
			scrollView.setOnScrollListener(new ScrollChangeListener(this));
			
			refreshLayout = (SwipeRefreshLayout)host.activity.findViewById(R.id.PspeicalSRL);
			refreshLayout.setColorSchemeColors(Color.parseColor("#00b08c"));
		
			emptyView = new TextView(host.activity);
			emptyView.setPadding(0, (int)(20 * metrics.density), 0, (int)(20 * metrics.density));
			emptyView.setText("没有更多内容啦~");
			emptyView.setTextColor(Color.parseColor("#9fa0a0"));
			emptyView.setTextSize(16);
			
			loadingView = new TextView(host.activity);
			loadingView.setPadding(0 , (int)(20 * metrics.density), 0, (int)(20 * metrics.density));
			loadingView.setText("正在加载更多内容...");
			loadingView.setTextColor(Color.parseColor("#9fa0a0"));
			loadingView.setTextSize(16);
			
			// A single params object is shared by the loading and end notices; callers set its top
			// margin just before attaching a notice.
			centerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			centerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_HORIZONTAL);
			
			initialized = true;
		}
	}
	
	/**
	 * Keeps image views only for the rows from the first row in view down, at most twelve items.
	 * It maps the scroll offset to a first item index i, two items per row, and gives each item
	 * from i to i+11 that has no view a newly created one in a ring slot. Scrolling down fills
	 * slots forward from viewCursor, while scrolling up steps the cursor back first, so the views
	 * replaced are those at the far end.
	 */
	final void updateVisibleImages()
	{
		if(layoutRects != null && layoutRects.size() > 0)
		{
			// Offset measured below the scroll child's top padding, floored at 1 so the row count
			// below is at least one.
			int startScroll = Math.max(1, scrollView.getScrollY() - scrollView.getChildAt(
					scrollView.getChildCount() - 1).getPaddingTop());
			// Example: rowHeight 500 px and startScroll 1200 give ceil(2.4) = 3, so i = 2 * (3 -
			// 1) = 4, the left item of the third row; m stops the window at twelve items or the
			// end of the list.
			int i = 2 * ((int)Math.ceil(startScroll / rowHeight) - 1);
			int m = Math.min(layoutRects.size(), i + 12);
			
			if(i != lastFirstIndex)
			{
				if(i > lastFirstIndex) //Scrolled down: add new rows, drop indexes from the top
				{
					for(int k = i; k < m; k++)
					{
						if(loadedIndexes.indexOf(k) == -1)
						{
							// The slot about to be reused may still hold an older view; removing
							// it first keeps at most twelve image views attached.
							if(imageViews[viewCursor] != null) 
							{
								contentLayout.removeView(imageViews[viewCursor]);
								imageViews[viewCursor] = null;
							}
							imageViews[viewCursor] = createImageView(k);
							contentLayout.addView(imageViews[viewCursor]);
							loadedIndexes.add(k);
		    		    	// Sorting after each add makes the trim after the loop drop the
		    		    	// lowest, topmost indexes.
		    		    	Collections.sort(loadedIndexes);
							viewCursor++;
							if(viewCursor > 11) viewCursor = 0;
						}
					}
					while(loadedIndexes.size() > 12) loadedIndexes.remove(0);
				}
				else if(i < lastFirstIndex) //Scrolled up: add new rows, drop indexes from the bottom
				{
					for(int k = m - 1; k >= i; k--)
					{
						if(loadedIndexes.indexOf(k) == -1)
						{
							// Steps back before filling, the mirror of the post-increment used
							// when scrolling down. Items go in from the bottom up, so the ring
							// stays in index order.
							viewCursor--;
							if(viewCursor < 0) viewCursor = 11;
							if(imageViews[viewCursor] != null) 
							{
								contentLayout.removeView(imageViews[viewCursor]);
								imageViews[viewCursor] = null;
							}
							imageViews[viewCursor] = createImageView(k);
							contentLayout.addView(imageViews[viewCursor]);
							loadedIndexes.add(k);
		    		    	// After sorting, the trim after this loop drops the highest indexes,
		    		    	// the ones now below the window.
		    		    	Collections.sort(loadedIndexes);
						}
					}
					while(loadedIndexes.size() > 12) loadedIndexes.remove(loadedIndexes.size() - 1);
				}
				// Recorded only when the first index changes, so scrolling within one row does no
				// work.
				lastFirstIndex = i;
			}
		}
	}
	
	/**
	 * Builds the ImageView for one item from its stored rectangle. The dp values are scaled by
	 * density into size and top-left margins, and the item's _id becomes the view id that
	 * ImageTouchListener passes to openList. The image loader then fetches the URL into the view
	 * asynchronously.
	 */
	final private ImageView createImageView(int position)
    {
		double[] _rect = layoutRects.get(position);
		String url = imageUrls.get(position);
		
		int id = (int)_rect[4];
		double top = _rect[0];
		double width = _rect[1];
		double height = _rect[2];
		double left = _rect[3];
		
		final ImageView imageView = new ImageView(host.activity);
		imageView.setId(id);
		imageView.setBackgroundResource(R.drawable.rounde_border_image);
		imageView.setPadding((int)(0.5 * metrics.density), (int)(0.5 * metrics.density), (int)(0.5 * metrics.density), (int)(0.5 * metrics.density));
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams((int)(width * metrics.density), (int)(height * metrics.density));
		imageViewParams.setMargins((int)(left * metrics.density), (int)(top * metrics.density), 0, 0);
		imageView.setLayoutParams(imageViewParams);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setClickable(true);
		
		// All image views share this one listener instance, and with it one set of gesture fields.
		imageView.setOnTouchListener(this.touchListener);
		
		imageLoader.displayImage(url, imageView, displayOptions);
		
		return imageView;
    }
	
	private View.OnTouchListener touchListener = new ImageTouchListener(this);
	
	/**
	 * Lays out one reply's items below what is already shown, adding a title view for each and
	 * recording its rectangle and URL for later image creation. It runs only while "Pspeical" is
	 * the current page and only when the reply's update stamp differs from the last rendered one.
	 */
	@SuppressLint("ClickableViewAccessibility")
	final void renderItems()
	{
		if(host.currentPageName().equals("Pspeical") && lastLoadedStamp != updateStamp)
		{
			refreshing = false;
			// Pull-to-refresh is disabled after any render; only loadFirstPage enables it again.
			refreshLayout.setEnabled(false);
			refreshLayout.setRefreshing(false);
			
			int cItems = dataArray.length();
			// An empty page ends paging and places the end notice below the last row; no items are
			// added.
			if(cItems == 0)
			{
				noMoreData = true;
				centerParams.setMargins(0, (int)((currentY + 68 + headerHeight) * metrics.density), 0, 0);
				emptyView.setLayoutParams(centerParams);
				contentLayout.addView(emptyView);
			}
			else
			{
				double horizontalMargin = 16;
				double horizontalInterval = 30;
				// Example: a 360 dp screen gives (360 - 32 - 30) / 2 = 149 dp per image and 149 /
				// 1.5 ≈ 99.3 dp height; at density 3 a row is (55 + 99.3) * 3 ≈ 463 px.
				final double imageWidth = (screenWidthDp - 2 * horizontalMargin - horizontalInterval) / 2;
				final double imageHeight = imageWidth / 1.5;
				headerHeight = imageHeight;
				double rowViewHeight = 55;
				rowHeight = (rowViewHeight + imageHeight) * metrics.density;
				
				// The first page starts at the top; later pages start 68 dp plus one image height
				// below currentY, the last row's top.
				double relativeLayoutPaddingTop = firstLoad ? 0 : currentY + 68 + headerHeight;
				int columnIndex = 0;
				
				JSONObject item;
				TextView textView;
				
				RelativeLayout.LayoutParams textViewParams;
				
				for(int k = 0; k < cItems; k++)
				{
					try
					{
						item = dataArray.getJSONObject(k);
						int speicalID = item.getInt("_id");
						double imageX = 0;
						
						// Columns alternate left then right: columnIndex goes 0, 1, 2 and 2 is
						// reset to 0 at once, so between items it is only ever 0 or 1.
						if(columnIndex == 0)
						{
							imageX = horizontalMargin;
							columnIndex++;
						}
						else if(columnIndex == 1)
						{
							imageX = horizontalMargin + imageWidth + horizontalInterval;
							columnIndex++;
						}
						if(columnIndex == 2)
						{
							columnIndex = 0;
						}
						
						// Row top in dp for item k: row = ceil((k + 1) / 2) - 1, times 55 +
						// imageHeight. Example: k = 3 is row 1, so on the first page with
						// imageHeight 99.3 its top is 154.3.
						currentY = relativeLayoutPaddingTop + (Math.ceil((double)(k + 1) / 2) - 1) * rowViewHeight + (Math.ceil((double)(k + 1) / 2) - 1) * imageHeight;

						// imageUrls and layoutRects grow together, so one index reads both in
						// createImageView. An exception before this line skips both; one at the
						// name lookup keeps the pair but adds no title.
						this.imageUrls.add(item.getString("img"));
						
						layoutRects.add(new double[]{
								currentY /* [0]y */, 
								imageWidth /* [1]width */, 
								imageHeight /* [2]height */, 
								imageX /* [3]x */, 
								speicalID //[4]id
							});
						
						textView = new TextView(host.activity);
						textView.setMaxLines(2);
						textView.setText(item.getString("name"));
						textView.setTextColor(Color.parseColor("#727171"));
						textViewParams = new RelativeLayout.LayoutParams((int)(imageWidth * metrics.density), RelativeLayout.LayoutParams.WRAP_CONTENT);
						// The title sits 5 dp under the image, as wide as the image, with up to
						// two lines.
						textViewParams.setMargins((int)(imageX * metrics.density), (int)((currentY + imageHeight + 5) * metrics.density), 0, 0);
						textView.setTextSize(14);
						textView.setLayoutParams(textViewParams);
						contentLayout.addView(textView);
					}
					catch(Exception e)
					{
						
					}
				}
				
				// Only the first page resets the ring and fills it at once; items of later pages
				// get images as scrolling moves the first index.
				if(firstLoad)
				{
					firstLoad = false;
					viewCursor = 0;
					lastFirstIndex = -1;
					loadedIndexes = new ArrayList<Integer>();
					updateVisibleImages();
				}
				
				// A page shorter than pageSize is treated as the last one, and the end notice goes
				// below its last row.
				if(cItems < pageSize)
				{
					noMoreData = true;
					centerParams.setMargins(0, (int)((currentY + 68 + headerHeight) * metrics.density), 0, 0);
					emptyView.setLayoutParams(centerParams);
					contentLayout.addView(emptyView);
				}
				
				// Reached only when items were rendered; an empty reply leaves lastLoadedStamp
				// unchanged.
				lastLoadedStamp = updateStamp;
			}
		}
	}
	
	/**
	 * Asks for the page after the current one, unless a request is in flight or the first page is
	 * still pending. It shows the loading notice below the last row, sets loadingMore, raises
	 * skipCount by pageSize and posts a signed JSON body. Example: after the first page skip goes
	 * from 0 to 30, asking for items 30 to 59.
	 */
	final void loadNextPage()
	{
		if(!loadingMore && !firstLoad)
		{
			centerParams.setMargins(0, (int)((currentY + 68 + headerHeight) * metrics.density), 0, 0);
			loadingView.setLayoutParams(centerParams);
			contentLayout.addView(loadingView);
			
			loadingMore = true;
			skipCount = skipCount + pageSize;
			
			try
			{
				String requestBody = "{\"skip\":" + skipCount + ",\"limit\":" + pageSize + ",\"_ch\":\"" + host.appConfig.channel + "\",\"_build\":" + host.appConfig.buildNumber + "}";
				// The _sfhash header is computed by appConfig.sign over this exact body string, so
				// the body must not change between signing and sending.
				httpClient.addHeader("_sfhash", host.appConfig.sign(requestBody));
				request = httpClient.post(null, host.appConfig.apiBaseUrl + "speical", new StringEntity(requestBody, "utf-8"), "text/plain", responseHandler);
			}
			catch (UnsupportedEncodingException e)
			{
				Toast.makeText(host.activity, "请求失败\nError: -1", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Cancels any pending request and clears the shown content and paging state so that
	 * loadFirstPage can start over. The lists are set to null, so updateVisibleImages does nothing
	 * until loadFirstPage creates new ones.
	 */
	public void reset() 
	{
		// request is null before the first load; the catch covers that as well as a failed cancel.
		try { request.cancel(true); } catch (Exception e) {}
        scrollView.scrollTo(0, 0);
        contentLayout.removeAllViews();
        currentY = 0;
        headerHeight = 0;
        rowHeight = 0;
        loadingMore = false;
        skipCount = 0;
        noMoreData = false;
        // Each clear is wrapped because the lists are already null when reset runs twice or before
        // any load.
        try { layoutRects.clear(); layoutRects = null; } catch (Exception e) {}
        try { imageUrls.clear(); imageUrls = null; } catch (Exception e) {}
	}
	
	/**
	 * Starts a fresh listing, or does nothing while host.isAnimating() is true. It builds the
	 * views if needed, enables pull-to-refresh, switches to the page, sets firstLoad, creates new
	 * layout lists, starts the spinner and posts the first request. The skip sent is the current
	 * skipCount, which is 0 at start and after reset.
	 */
	public void loadFirstPage()
	{
		if(!host.isAnimating())
		{
			initViews();
			refreshLayout.setEnabled(true);
			
			host.switchPage(rootView, "Pspeical");
		
			firstLoad = true;
			
			layoutRects = new ArrayList<double[]>();
			imageUrls = new ArrayList<String>();
			
			refreshing = true;
			// The spinner starts through a post rather than directly; RefreshRunnable2 checks
			// refreshing again when it runs.
			refreshLayout.post(new RefreshRunnable2(this));
			
			try
			{
				String requestBody = "{\"skip\":" + skipCount + ",\"limit\":" + pageSize + ",\"_ch\":\"" + host.appConfig.channel + "\",\"_build\":" + host.appConfig.buildNumber + "}";
				httpClient.addHeader("_sfhash", host.appConfig.sign(requestBody));
				request = httpClient.post(null, host.appConfig.apiBaseUrl + "speical", new StringEntity(requestBody, "utf-8"), "text/plain", responseHandler);
			}
			catch (UnsupportedEncodingException e)
			{
				Toast.makeText(host.activity, "请求失败\nError: -1", Toast.LENGTH_LONG).show();
				
				// firstLoad was just set above, so this path always calls host.back(true).
				if(firstLoad) host.back(true);
			}
		}
	}
}
