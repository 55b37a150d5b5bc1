/*
 * Builds and runs a three-tab screen listing the user's own posts, their replies and the messages
 * they received, each tab a paged list filled from signed JSON POST requests. onShow inflates the
 * views once through initViews, then requests the first page of the posts tab. Pull-to-refresh
 * goes through the refresh methods and the scroll listeners go through the loadMore methods. Each
 * tab's paging and loading state lives in parallel three-element arrays, where index 0 is posts, 1
 * is replies and 2 is messages. The render methods turn postItems, replyItems and messageItems
 * into rows, clearing the list first when that tab's needRefresh flag is set. Message rows also
 * get avatars from a pool of at most ten ImageViews that move between rows as the user scrolls.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elridex.lib.MyScrollView;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance builds its views only once, guarded by initialized, and reset clears all three
 * lists so the same views can be reused.
 */
public class MyCommentPage {
	/**
	 * Supplies the activity, container, display metrics, app config and page switching used
	 * everywhere below, so it has to be assigned before onShow runs.
	 */
	public PageNavigator host;
	// http请求
	private com.loopj.android.http.AsyncHttpClient httpClient;
	/**
	 * Each tab keeps the handle of its latest list request so the reset methods can cancel it. The
	 * handle is null until the first request, which is why the cancel calls are wrapped in try.
	 */
	private com.loopj.android.http.RequestHandle postRequest;
	private com.loopj.android.http.RequestHandle replyRequest;
	private com.loopj.android.http.RequestHandle messageRequest;
	/**
	 * Shared by every request builder but recreated each time, so no field carries over from one
	 * request body to the next.
	 */
	private JSONObject requestParams;
	
	public View pageView;
	// page控件
	public ViewPager pager;
	/**
	 * Tab underline, 50dp wide and 3dp tall, pinned to the bottom of its parent. At density 2.0
	 * that is 100 by 6 pixels.
	 */
	ImageView tabIndicator;
	RelativeLayout.LayoutParams indicatorParams;
	int indicatorWidth;
	private TextView postTab;
	private TextView replyTab;
	private TextView messageTab;
	/**
	 * Holds the three tab pages in the order 0 posts, 1 replies, 2 messages, matching the indexes
	 * of the per-tab state arrays.
	 */
	View[] pages;
	private View postPage;
	private View replyPage;
	private View messagePage;
	LinearLayout postList;
	LinearLayout replyList;
	LinearLayout messageList;
	MyScrollView postScroll;
	MyScrollView replyScroll;
	MyScrollView messageScroll;
	SwipeRefreshLayout postRefresh;
	SwipeRefreshLayout replyRefresh;
	SwipeRefreshLayout messageRefresh;
	// page数据
	JSONObject postData;
	/**
	 * Current batch for renderPosts. A row needs _id, bookname, date, comment and count, otherwise
	 * it is skipped.
	 */
	JSONArray postItems;
	JSONObject replyData;
	/**
	 * Current batch for renderReplies. A row needs _id, parent, bookname, date, comment and count.
	 */
	JSONArray replyItems;
	JSONObject messageData;
	/**
	 * Current batch for renderMessages. A row needs _id, parent, useravatar, usernick, v, date,
	 * message, quote and bookid.
	 */
	JSONArray messageItems;
	
	// 初始化标志
	public boolean initialized = false;
	
	// 页面重置标志
	boolean pendingReset[] = {true, true, true};
	
	// 头像图片异步加载
	protected ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	
	// 跳过参数管理与加载状态
	int skip[] = new int[3];
	/**
	 * Page size of 30 per tab. A batch shorter than this marks the end of the list.
	 */
	private int limit[] = {30, 30, 30};
	/**
	 * Offset from before the last load-more, restored when sending that request throws.
	 */
	int lastSkip[] = new int[3];
	private TextView emptyPostView;
	private TextView emptyReplyView;
	private TextView emptyMessageView;
	TextView loadingView;
	/**
	 * Set when a batch is empty or shorter than the limit; cleared by the refresh and reset paths.
	 */
	boolean endReached[] = new boolean[3];
	/**
	 * While true, the next render clears the list before adding rows, and loadMore refuses to
	 * append. This keeps a page from being appended before the first page has rendered.
	 */
	boolean needRefresh[] = {true, true, true};
	/**
	 * Blocks overlapping load-more requests on a tab. It is set before sending and cleared when
	 * sending fails or the tab is reset.
	 */
	boolean loading[] = new boolean[3];
	
	// 我的点评
	private com.loopj.android.http.AsyncHttpResponseHandler postLoadCallback = new ListPageResponseHandler(this);
	
	/**
	 * Linear scan of avatarSlots for a child index. The -1 guard keeps free slots, which also hold
	 * -1, from matching.
	 */
	private boolean isAvatarLoaded(int index){
		if (index != -1){
			for (int i = 0, l = avatarSlots.length; i < l; ++i){
				if (avatarSlots[i] == index) return true;
			}
		}
		return false;
		
	}
	
	/**
	 * Same scan over visibleIndexes, the rows found visible on the latest avatar pass.
	 */
	private boolean isVisibleIndex(int index){
		if ( index != -1){
			for (int i = 0, l = visibleIndexes.length; i < l; ++i){
				if (visibleIndexes[i] == index) return true;
			}
		}
		return false;
	}
	
	private com.loopj.android.http.AsyncHttpResponseHandler postRefreshCallback = new RefreshResponseHandler(this);
	
	private View.OnClickListener deleteClickListener = new ItemClickListener2(this);
	
	private com.loopj.android.http.AsyncHttpResponseHandler replyLoadCallback = new TabOneResponseHandler(this);
	private com.loopj.android.http.AsyncHttpResponseHandler replyRefreshCallback = new ListLoadHandler(this);
	private com.loopj.android.http.AsyncHttpResponseHandler messageLoadCallback = new FooterLoadHandler(this);
	private com.loopj.android.http.AsyncHttpResponseHandler messageRefreshCallback = new PageLoadHandler(this);
	
	/**
	 * Pool of avatar ImageViews, created lazily and moved between message rows instead of giving
	 * every row its own image.
	 */
	private ImageView[] avatarViews = new ImageView[10];
	/**
	 * avatarSlots[k] is the messageList child index that currently holds avatarViews[k], or -1
	 * when that view is unused.
	 */
	private int[] avatarSlots = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	/**
	 * Child indexes found in the visible window on the latest scan, padded with -1 up to ten
	 * entries.
	 */
	private int[] visibleIndexes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	private int avatarCursor = 0;
	/**
	 * Time of the last completed scan; loadVisibleAvatars uses it to throttle scans.
	 */
	private long lastScrollTime = 0;
	/**
	 * Visible indexes from the previous scan joined into one string. If a new scan produces the
	 * same string, no avatars are moved.
	 */
	private String lastVisibleKey = "";
	/**
	 * Returns the first pool slot whose row is not currently visible. A never-used slot holding -1
	 * qualifies because isVisibleIndex(-1) is false. Returns 0 if no slot qualifies.
	 */
	private int findFreeAvatarSlot(){
		for (int i = 0, l = avatarViews.length; i < l; ++i){
			if (!isVisibleIndex(avatarSlots[i])){
				return i;
			}
		}
		return 0;
	}
	
	// 为可见范围内的消息项加载头像，最多复用10个ImageView
	final void loadVisibleAvatars(int pos){
		// Drops scans that come within 100 ms of the previous completed scan. resetMessage zeroes
		// lastScrollTime, so the first scan after a reset always runs.
		if (System.currentTimeMillis() - lastScrollTime < 100) return;
		int l = messageList.getChildCount();
		if (l == 0) return;
		// The window runs from the scroll offset to 1.3 screen heights below it. For example, pos
		// 400 on a 1920-pixel-tall screen gives edge 400 + 2496 = 2896.
		int edge = pos + (int)(host.displayMetrics.heightPixels * 1.3f);
		// Clears the visible set before the scan refills it.
		visibleIndexes[0] = -1;
		visibleIndexes[1] = -1;
		visibleIndexes[2] = -1;
		visibleIndexes[3] = -1;
		visibleIndexes[4] = -1;
		visibleIndexes[5] = -1;
		visibleIndexes[6] = -1;
		visibleIndexes[7] = -1;
		visibleIndexes[8] = -1;
		visibleIndexes[9] = -1;
		int count = 0;
		View current;
		int i = 0;
		String visibleKey = "";
		// Walks the children from the top and stops after ten visible rows or at the first child
		// whose top lies past the window. That early break relies on the children being stacked in
		// order.
		while (i < l && count != 10){
			current = messageList.getChildAt(i);
			// A row counts as visible when any part of it overlaps the range pos..edge.
			if (current.getBottom() >= pos && current.getTop() <= edge){
				// 1315 为列表底部的提示控件
				if (current.getId() == 1315){
					++i;
					continue;
				}
				// Records the index and appends it to the key, so visible rows 3, 4 and 5 give the
				// key "345".
				visibleIndexes[count++] = i;
				visibleKey += i;
			} else if (current.getTop() > edge){
				break;
			}
			++i;
		}
		if (!visibleKey.equals(lastVisibleKey)){
			lastVisibleKey = visibleKey;
			if (count > 0){
				RelativeLayout.LayoutParams avatarViewParams;
				// Goes from the lowest visible row upward and gives a pooled view to each visible
				// row that does not yet hold one.
				for (int j = count - 1; j > -1; --j){
					if (!isAvatarLoaded(visibleIndexes[j]) && visibleIndexes[j] != -1){
						avatarCursor = findFreeAvatarSlot();
						// A new view is created the first time a slot is used. A reused view is
						// first set to the placeholder drawable and detached from its old row, and
						// any exception, such as a view with no parent, is ignored.
						if (avatarViews[avatarCursor] == null){
							avatarViews[avatarCursor] = new ImageView(host.activity);
						} else {
							try {
								avatarViews[avatarCursor].setImageResource(R.drawable.empty);
								((RelativeLayout)avatarViews[avatarCursor].getParent()).removeView(avatarViews[avatarCursor]);
							} catch (Exception e){
								
							}
						}
						// Avatar is 32.5dp square with a 5dp top margin. At density 3.0 that is 97
						// by 97 pixels (97.5 truncated) with a 15-pixel margin.
						avatarViewParams = new RelativeLayout.LayoutParams((int)(32.5f * host.displayMetrics.density), (int)(32.5f * host.displayMetrics.density));
						avatarViewParams.setMargins(0, (int)(5 * host.displayMetrics.density), 0, 0);
						avatarViews[avatarCursor].setLayoutParams(avatarViewParams);
						((RelativeLayout)messageList.getChildAt(visibleIndexes[j])).addView(avatarViews[avatarCursor]);
						// The image URL comes from the readerImageUrl tag that renderMessages puts
						// on each row.
						imageLoader.displayImage(messageList.getChildAt(visibleIndexes[j]).getTag(R.id.readerImageUrl).toString(), avatarViews[avatarCursor], imageOptions);
						// Records which row owns this view so later scans skip that row and do not
						// take the view back while the row is visible.
						avatarSlots[avatarCursor] = visibleIndexes[j];
					}
				}
			}
		}
		lastScrollTime = System.currentTimeMillis();
	}
	
	// 初始化页面
	private void initViews(){
		// Guards against inflating the page and adding it to the container a second time on
		// repeated onShow calls.
		if (!initialized){
			httpClient = new com.loopj.android.http.AsyncHttpClient();
			
			imageLoader = ImageLoader.getInstance();
			// Avatars use no memory or disk cache, exact scaling and rounded corners whose radius,
			// 32.5dp, equals the avatar size.
			imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(false).cacheInMemory(false)
					.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer((int)(32.5 * host.displayMetrics.density)))
					.build();
			
			host.activity.getLayoutInflater();
			// Inflated without attaching to the root and then added by hand, so the layout params
			// are resolved against host.container.
			pageView = LayoutInflater.from(host.activity).inflate(R.layout.page_my_comment, host.container, false);
			host.container.addView(pageView);
			// Sizes the status bar background to the host's status bar height so the page content
			// starts below it.
			pageView.findViewById(R.id.statusBarBackground).getLayoutParams().height = host.statusBarHeight;
			tabIndicator = (ImageView)pageView.findViewById(R.id.myCommentBar);
			indicatorWidth = (int)(50 * host.displayMetrics.density);
			indicatorParams = new RelativeLayout.LayoutParams(indicatorWidth, (int)(3 * host.displayMetrics.density));
			// Any nonzero second argument turns a boolean RelativeLayout rule on, so passing the
			// verb constant again acts as true. The same pattern is used for every addRule call in
			// this class.
			indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_BOTTOM);
			tabIndicator.setLayoutParams(indicatorParams);
			
			pager = (ViewPager)pageView.findViewById(R.id.myCommentPager);
			postTab = (TextView)pageView.findViewById(R.id.myComment0);
			postTab.setOnClickListener(new TabZeroClickListener(this));
			replyTab = (TextView)pageView.findViewById(R.id.myComment1);
			replyTab.setOnClickListener(new TabOneClickListener(this));
			messageTab = (TextView)pageView.findViewById(R.id.myComment2);
			messageTab.setOnClickListener(new TabTwoClickListener(this));
				
			host.activity.getLayoutInflater();
			LayoutInflater inflater = LayoutInflater.from(host.activity);
			// The three tab pages are inflated against the pager without being attached, then kept
			// in pages for the adapter.
			postPage = inflater.inflate(R.layout.page_mc_post, pager, false);
			replyPage = inflater.inflate(R.layout.page_mc_reply, pager, false);
			messagePage = inflater.inflate(R.layout.page_mc_message, pager, false);
			pages = new View[3];
			pages[0] = postPage;
			pages[1] = replyPage;
			pages[2] = messagePage;
			TabPagerAdapter pagerAdapter = new TabPagerAdapter(this);
			// The page-change listener is registered before the adapter is set.
			pager.setOnPageChangeListener(new TabPageChangeListener(this));
			pager.setAdapter(pagerAdapter);
			
			postList = (LinearLayout)postPage.findViewById(R.id.mcPostList);
			replyList = (LinearLayout)replyPage.findViewById(R.id.mcReplyList);
			messageList = (LinearLayout)messagePage.findViewById(R.id.mcMessageList);
			
			postScroll = ((MyScrollView)postPage.findViewById(R.id.mcPostScroll));
			postScroll.setOnScrollListener(new ScrollTabZeroListener(this));
			replyScroll = ((MyScrollView)replyPage.findViewById(R.id.mcReplyScroll));
			replyScroll.setOnScrollListener(new ScrollTabOneListener(this));
			messageScroll = ((MyScrollView)messagePage.findViewById(R.id.mcMessageScroll));
			messageScroll.setOnScrollListener(new ScrollTabTwoListener(this));
			
			// All three refresh layouts share one accent color, and each gets its own refresh
			// listener.
			postRefresh = (SwipeRefreshLayout)postPage.findViewById(R.id.PmcPost);
			postRefresh.setColorSchemeColors(Color.parseColor("#00b08c"));
			postRefresh.setOnRefreshListener(new FirstRefreshListener(this));
			
			replyRefresh = (SwipeRefreshLayout)replyPage.findViewById(R.id.PmcReply);
			replyRefresh.setColorSchemeColors(Color.parseColor("#00b08c"));
			replyRefresh.setOnRefreshListener(new SecondRefreshListener(this));
			
			messageRefresh = (SwipeRefreshLayout)messagePage.findViewById(R.id.PmcMessage);
			messageRefresh.setColorSchemeColors(Color.parseColor("#00b08c"));
			messageRefresh.setOnRefreshListener(new ThirdRefreshListener(this));
			
			// Each list gets its own "no more content" footer because a view can have only one
			// parent. All the footers share id 1315, which loadVisibleAvatars skips.
			emptyPostView = new TextView(host.activity);
			emptyPostView.setPadding(0, (int)(20 * host.displayMetrics.density), 0, (int)(20 * host.displayMetrics.density));
			emptyPostView.setText("没有更多内容啦~");
			emptyPostView.setTextColor(Color.parseColor("#9fa0a0"));
			emptyPostView.setTextSize(16.0f);
			emptyPostView.setGravity(Gravity.CENTER);
			emptyPostView.setId(1315);
			
			emptyReplyView = new TextView(host.activity);
			emptyReplyView.setPadding(0, (int)(20 * host.displayMetrics.density), 0, (int)(20 * host.displayMetrics.density));
			emptyReplyView.setText("没有更多内容啦~");
			emptyReplyView.setTextColor(Color.parseColor("#9fa0a0"));
			emptyReplyView.setTextSize(16.0f);
			emptyReplyView.setGravity(Gravity.CENTER);
			emptyReplyView.setId(1315);
			
			emptyMessageView = new TextView(host.activity);
			emptyMessageView.setPadding(0, (int)(20 * host.displayMetrics.density), 0, (int)(20 * host.displayMetrics.density));
			emptyMessageView.setText("没有更多内容啦~");
			emptyMessageView.setTextColor(Color.parseColor("#9fa0a0"));
			emptyMessageView.setTextSize(16.0f);
			emptyMessageView.setGravity(Gravity.CENTER);
			emptyMessageView.setId(1315);
			
			// One loading footer is shared by all three lists, so each loadMore method detaches it
			// from whichever list holds it before adding it again.
			loadingView = new TextView(host.activity);
			loadingView.setPadding(0, (int)(20 * host.displayMetrics.density), 0, (int)(20 * host.displayMetrics.density));
			loadingView.setText("正在加载更多内容...");
			loadingView.setTextColor(Color.parseColor("#9fa0a0"));
			loadingView.setTextSize(16.0f);
			loadingView.setGravity(Gravity.CENTER);
			loadingView.setId(1315);
			
			// Set only after every view and listener is wired, so a later onShow skips all of the
			// setup above.
			initialized = true;
		}
	}
	
	/**
	 * Clears the rows, cancels any outstanding posts request and returns the tab's paging state to
	 * the first page.
	 */
	private void resetPost(){
		postList.removeAllViews();
		try {
			postRequest.cancel(true);
		} catch (Exception e){
			
		}
		pendingReset[0] = true;
		endReached[0] = false;
		loading[0] = false;
		skip[0] = 0;
		lastSkip[0] = 0;
	}
	
	private void resetReply(){
		replyList.removeAllViews();
		try {
			replyRequest.cancel(true);
		} catch (Exception e){
			
		}
		pendingReset[1] = true;
		endReached[1] = false;
		loading[1] = false;
		skip[1] = 0;
		lastSkip[1] = 0;
	}
	
	/**
	 * Does the same for messages and also empties the avatar pool. The old ImageViews were already
	 * removed by removeAllViews, so nulling them makes the next scan create new ones.
	 */
	private void resetMessage(){
		messageList.removeAllViews();
		try {
			messageRequest.cancel(true);
		} catch (Exception e){
			
		}
		pendingReset[2] = true;
		endReached[2] = false;
		loading[2] = false;
		skip[2] = 0;
		lastSkip[2] = 0;
		for (int i = 0; i < 10; ++i){
			avatarViews[i] = null;
			avatarSlots[i] = -1;
			visibleIndexes[i] = -1;
		}
		avatarCursor = 0;
		lastScrollTime = 0;
		lastVisibleKey = "";
	}
	
	final void loadMorePosts(){
		// Does nothing while a load-more is in flight or before the first page has rendered.
		if (loading[0]) return;
		if (needRefresh[0]) return;
		// Detaches the shared loading footer from whichever list holds it. The exception when it
		// has no parent is ignored.
		try {
			((LinearLayout)loadingView.getParent()).removeView(loadingView);
		} catch (Exception e) {
			
		}
		postList.addView(loadingView);
		loading[0] = true;
		try {
			// Moves the offset forward before sending. From 0 this sends skip 30 and limit 30, and
			// lastSkip keeps 0 for rollback.
			lastSkip[0] = skip[0];
			skip[0] = skip[0] + limit[0];
			
			requestParams = new JSONObject();
			
			requestParams.put("_ch", host.appConfig.channel);
			requestParams.put("_build", host.appConfig.buildNumber);
			requestParams.put("uid", host.appConfig.userId);
			requestParams.put("token", host.appConfig.token);
			requestParams.put("skip", skip[0]);
			requestParams.put("limit", limit[0]);
			
			String requestStr = requestParams.toString();
			StringEntity requestEntity = new StringEntity(requestStr, "utf-8");
			
			// The _sfhash header carries host.appConfig.sign of the exact body string. The header
			// is client-wide, so it is set again before every request to match that request's
			// body.
			httpClient.addHeader("_sfhash", host.appConfig.sign(requestStr));
			// Posts with no context and content type text/plain, and keeps the handle so resetPost
			// can cancel it.
			postRequest = httpClient.post(null, host.appConfig.apiBaseUrl + "my_post", requestEntity, "text/plain", postLoadCallback);
		} catch (Exception e){
			// When building or sending throws, the offset is rolled back, the guard cleared, the
			// footer removed and a toast shown, so the next scroll can try again.
			skip[0] = lastSkip[0];
			loading[0] = false;
			postList.removeView(loadingView);
			Toast.makeText(host.activity, "请求失败\n" + "Error: -1", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends the current offset, 0 after a refresh, with the refresh callback. Unlike loadMorePosts
	 * it leaves loading and skip alone, and on failure it only stops the spinner.
	 */
	private void requestPosts(){
		try {
			requestParams = new JSONObject();
			
			requestParams.put("_ch", host.appConfig.channel);
			requestParams.put("_build", host.appConfig.buildNumber);
			requestParams.put("uid", host.appConfig.userId);
			requestParams.put("token", host.appConfig.token);
			requestParams.put("skip", skip[0]);
			requestParams.put("limit", limit[0]);
			
			String requestStr = requestParams.toString();
			StringEntity requestEntity = new StringEntity(requestStr, "utf-8");
			
			httpClient.addHeader("_sfhash", host.appConfig.sign(requestStr));
			postRequest = httpClient.post(null, host.appConfig.apiBaseUrl + "my_post", requestEntity, "text/plain", postRefreshCallback);
		} catch (Exception e){
			postRefresh.setRefreshing(false);
			Toast.makeText(host.activity, "请求失败\n" + "Error: -1", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shared by the rows of all three tabs. Each row carries the id this listener needs in its
	 * readerLocal tag.
	 */
	private View.OnClickListener itemClickListener = new LoadingClickListener(this);

	final void renderPosts(){
		// Ignores results that arrive after the user has moved from this page to another one.
		if (!host.currentPageName().equals("PmyComment")) return;
		// The first batch after a refresh clears the old rows and paging state. Clearing
		// needRefresh afterward is what lets loadMorePosts append again.
		if (needRefresh[0]) {
			resetPost();
			needRefresh[0] = false;
		}
		int l = postItems.length();
		// An empty batch marks the end and shows only the footer.
		if (l == 0){
			endReached[0] = true;
			postList.addView(emptyPostView);
			return;
		}
		// A row is added to the list only after it is fully built, so when a JSON field is missing
		// the catch skips the whole row.
		for (int i = 0; i < l; ++i){
			try {
				JSONObject info = postItems.getJSONObject(i);
				int qid = info.getInt("_id");
				RelativeLayout itemLayout = new RelativeLayout(host.activity);
				itemLayout.setPadding((int)(16 * host.displayMetrics.density), (int)(16 * host.displayMetrics.density), (int)(16 * host.displayMetrics.density), 0);
				itemLayout.setBackgroundResource(R.drawable.comment_bk);
				itemLayout.setClickable(true);
				itemLayout.setOnClickListener(itemClickListener);
				itemLayout.setTag(R.id.readerLocal, qid);
				// The view id equals the post id so deleteComment can find this row with
				// findViewById.
				itemLayout.setId(qid);
				
				TextView itemTitle = new TextView(host.activity);
				itemTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				itemTitle.setSingleLine(true);
				// The title is one line, at most 60% of the screen width, with an ellipsis, which
				// leaves room for the date aligned to the right.
				itemTitle.setMaxWidth((int)(host.displayMetrics.widthPixels * 0.6f));
				itemTitle.setEllipsize(TextUtils.TruncateAt.END);
				itemTitle.setTextColor(Color.parseColor("#595757"));
				itemTitle.setTextSize(13.0f);
				itemTitle.setText(info.getString("bookname"));
				itemLayout.addView(itemTitle);
				
				TextView itemDate = new TextView(host.activity);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_TOP);
				itemDate.setLayoutParams(params);
				itemDate.setTextColor(Color.parseColor("#9fa0a0"));
				itemDate.setTextSize(12.0f);
				itemDate.setSingleLine(true);
				itemDate.setText(info.getString("date"));
				itemLayout.addView(itemDate);
				
				TextView itemContent = new TextView(host.activity);
				itemContent.setTextSize(14.0f);
				itemContent.setLineSpacing(0f, 1.3f);
				itemContent.setTextColor(Color.parseColor("#727171"));
				itemContent.setPadding(0, (int)(22 * host.displayMetrics.density), 0, (int)(28 * host.displayMetrics.density));
				// Turns four HTML entities back into characters; any other entity stays as literal
				// text.
				itemContent.setText(info.getString("comment").replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">"));
				itemLayout.addView(itemContent);
				
				RelativeLayout.LayoutParams actionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				actionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_BOTTOM);
				actionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT);
				LinearLayout actionLayout = new LinearLayout(host.activity);
				actionLayout.setLayoutParams(actionLayoutParams);
				actionLayout.setOrientation(LinearLayout.HORIZONTAL);
				itemLayout.addView(actionLayout);
				
				TextView itemLeft = new TextView(host.activity);
				itemLeft.setTextColor(Color.parseColor("#b5b5b6"));
				itemLeft.setTextSize(12.0f);
				itemLeft.setText("删除");
				// The delete label is tagged with the post id and shares deleteClickListener with
				// the delete label on reply rows.
				itemLeft.setTag(qid);
				itemLeft.setClickable(true);
				itemLeft.setOnClickListener(deleteClickListener);
				itemLeft.setPadding((int)(10 * host.displayMetrics.density), (int)(10 * host.displayMetrics.density), (int)(10 * host.displayMetrics.density), (int)(10 * host.displayMetrics.density));
				actionLayout.addView(itemLeft);
				
				TextView itemRight = new TextView(host.activity);
				itemRight.setTextColor(Color.parseColor("#b5b5b6"));
				itemRight.setTextSize(12.0f);
				itemRight.setText("回复(" + info.getInt("count") + ")");
				actionLayout.addView(itemRight);
				
				View separator = new View(host.activity);
				separator.setBackgroundColor(Color.parseColor("#c4c4c4"));
				RelativeLayout.LayoutParams separatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(0.5 * host.displayMetrics.density));
				separatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_BOTTOM);
				separatorParams.setMargins(0, (int)(16 * host.displayMetrics.density), 0, 0);
				separator.setLayoutParams(separatorParams);
				itemLayout.addView(separator);
				postList.addView(itemLayout);
			}catch (Exception e) {
				continue;
			}
			
		}
		// A batch shorter than the limit is the last one; for example, 12 items against a limit of
		// 30 marks the end and adds the footer.
		if (l < limit[0]){
			endReached[0] = true;
			postList.addView(emptyPostView);
		}
	}
	
	/**
	 * Same flow as loadMorePosts, for replies, using replyRequest and replyLoadCallback.
	 */
	final void loadMoreReplies(){
		if (loading[1]) return;
		if (needRefresh[1]) return;
		try {
			((LinearLayout)loadingView.getParent()).removeView(loadingView);
		} catch (Exception e) {
			
		}
		replyList.addView(loadingView);
		loading[1] = true;
		try {
			lastSkip[1] = skip[1];
			skip[1] = skip[1] + limit[1];
			
			requestParams = new JSONObject();
			
			requestParams.put("_ch", host.appConfig.channel);
			requestParams.put("_build", host.appConfig.buildNumber);
			requestParams.put("uid", host.appConfig.userId);
			requestParams.put("token", host.appConfig.token);
			requestParams.put("skip", skip[1]);
			requestParams.put("limit", limit[1]);
			
			String requestStr = requestParams.toString();
			StringEntity requestEntity = new StringEntity(requestStr, "utf-8");
			
			httpClient.addHeader("_sfhash", host.appConfig.sign(requestStr));
			replyRequest = httpClient.post(null, host.appConfig.apiBaseUrl + "my_reply", requestEntity, "text/plain", replyLoadCallback);
		} catch (Exception e){
			skip[1] = lastSkip[1];
			loading[1] = false;
			replyList.removeView(loadingView);
			Toast.makeText(host.activity, "请求失败\n" + "Error: -1", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends the current replies offset with the refresh callback; on failure it stops the replies
	 * spinner.
	 */
	final void requestReplies(){
		try {
			requestParams = new JSONObject();
			
			requestParams.put("_ch", host.appConfig.channel);
			requestParams.put("_build", host.appConfig.buildNumber);
			requestParams.put("uid", host.appConfig.userId);
			requestParams.put("token", host.appConfig.token);
			requestParams.put("skip", skip[1]);
			requestParams.put("limit", limit[1]);
			
			String requestStr = requestParams.toString();
			StringEntity requestEntity = new StringEntity(requestStr, "utf-8");
			
			httpClient.addHeader("_sfhash", host.appConfig.sign(requestStr));
			replyRequest = httpClient.post(null, host.appConfig.apiBaseUrl + "my_reply", requestEntity, "text/plain", replyRefreshCallback);
		} catch (Exception e){
			replyRefresh.setRefreshing(false);
			Toast.makeText(host.activity, "请求失败\n" + "Error: -1", Toast.LENGTH_SHORT).show();
		}
	}
	
	final void renderReplies(){
		if (!host.currentPageName().equals("PmyComment")) return;
		if (needRefresh[1]) {
			resetReply();
			needRefresh[1] = false;
		}
		int l = replyItems.length();
		if (l == 0){
			endReached[1] = true;
			replyList.addView(emptyReplyView);
			return;
		}
		for (int i = 0; i < l; ++i){
			try {
				JSONObject info = replyItems.getJSONObject(i);
				int qid = info.getInt("_id");
				RelativeLayout itemLayout = new RelativeLayout(host.activity);
				itemLayout.setPadding((int)(16 * host.displayMetrics.density), (int)(16 * host.displayMetrics.density), (int)(16 * host.displayMetrics.density), 0);
				itemLayout.setBackgroundResource(R.drawable.comment_bk);
				itemLayout.setClickable(true);
				itemLayout.setOnClickListener(itemClickListener);
				// The click tag holds the parent id rather than the reply's own id, while the view
				// id stays the reply id so deleteComment can still find the row.
				itemLayout.setTag(R.id.readerLocal, info.getInt("parent"));
				itemLayout.setId(qid);
				
				TextView itemTitle = new TextView(host.activity);
				itemTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				itemTitle.setSingleLine(true);
				itemTitle.setMaxWidth((int)(host.displayMetrics.widthPixels * 0.6f));
				itemTitle.setEllipsize(TextUtils.TruncateAt.END);
				itemTitle.setTextColor(Color.parseColor("#595757"));
				itemTitle.setTextSize(13.0f);
				itemTitle.setText(info.getString("bookname"));
				itemLayout.addView(itemTitle);
				
				TextView itemDate = new TextView(host.activity);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_TOP);
				itemDate.setLayoutParams(params);
				itemDate.setTextColor(Color.parseColor("#9fa0a0"));
				itemDate.setTextSize(12.0f);
				itemDate.setSingleLine(true);
				itemDate.setText(info.getString("date"));
				itemLayout.addView(itemDate);
				
				TextView itemContent = new TextView(host.activity);
				itemContent.setTextSize(14.0f);
				itemContent.setLineSpacing(0f, 1.3f);
				itemContent.setTextColor(Color.parseColor("#727171"));
				itemContent.setPadding(0, (int)(22 * host.displayMetrics.density), 0, (int)(28 * host.displayMetrics.density));
				itemContent.setText("我：" + info.getString("comment").replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">"));
				itemLayout.addView(itemContent);
				
				RelativeLayout.LayoutParams actionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				actionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_BOTTOM);
				actionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT);
				TextView deleteButton = new TextView(host.activity);
				deleteButton.setLayoutParams(actionLayoutParams);
				deleteButton.setTextColor(Color.parseColor("#b5b5b6"));
				deleteButton.setTextSize(12.0f);
				// The count and the delete action share one clickable label, tagged with the reply
				// id.
				deleteButton.setText(info.getInt("count") + "楼  删除");
				deleteButton.setClickable(true);
				deleteButton.setTag(qid);
				deleteButton.setOnClickListener(deleteClickListener);
				deleteButton.setPadding((int)(20 * host.displayMetrics.density), (int)(10 * host.displayMetrics.density), 0, (int)(10 * host.displayMetrics.density));
				itemLayout.addView(deleteButton);
				
				View separator = new View(host.activity);
				separator.setBackgroundColor(Color.parseColor("#c4c4c4"));
				RelativeLayout.LayoutParams separatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(0.5 * host.displayMetrics.density));
				separatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_BOTTOM);
				separatorParams.setMargins(0, (int)(16 * host.displayMetrics.density), 0, 0);
				separator.setLayoutParams(separatorParams);
				itemLayout.addView(separator);
				replyList.addView(itemLayout);
			}catch (Exception e) {
				continue;
			}
		}
		// Same end-of-list rule as posts.
		if (l < limit[1]){
			endReached[1] = true;
			replyList.addView(emptyReplyView);
		}
	}
	
	/**
	 * Same flow as loadMorePosts, for messages, using messageRequest and messageLoadCallback.
	 */
	final void loadMoreMessages(){
		if (loading[2]) return;
		if (needRefresh[2]) return;
		try {
			((LinearLayout)loadingView.getParent()).removeView(loadingView);
		} catch (Exception e) {
			
		}
		messageList.addView(loadingView);
		loading[2] = true;
		try {
			lastSkip[2] = skip[2];
			skip[2] = skip[2] + limit[2];
			
			requestParams = new JSONObject();
			
			requestParams.put("_ch", host.appConfig.channel);
			requestParams.put("_build", host.appConfig.buildNumber);
			requestParams.put("uid", host.appConfig.userId);
			requestParams.put("token", host.appConfig.token);
			requestParams.put("skip", skip[2]);
			requestParams.put("limit", limit[2]);
			
			String requestStr = requestParams.toString();
			StringEntity requestEntity = new StringEntity(requestStr, "utf-8");
			
			httpClient.addHeader("_sfhash", host.appConfig.sign(requestStr));
			messageRequest = httpClient.post(null, host.appConfig.apiBaseUrl + "my_message", requestEntity, "text/plain", messageLoadCallback);
		} catch (Exception e){
			skip[2] = lastSkip[2];
			loading[2] = false;
			messageList.removeView(loadingView);
			Toast.makeText(host.activity, "请求失败\n" + "Error: -1", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends the current messages offset with the refresh callback; on failure it stops the
	 * messages spinner.
	 */
	final void requestMessages(){
		try {
			requestParams = new JSONObject();
			
			requestParams.put("_ch", host.appConfig.channel);
			requestParams.put("_build", host.appConfig.buildNumber);
			requestParams.put("uid", host.appConfig.userId);
			requestParams.put("token", host.appConfig.token);
			requestParams.put("skip", skip[2]);
			requestParams.put("limit", limit[2]);
			
			String requestStr = requestParams.toString();
			StringEntity requestEntity = new StringEntity(requestStr, "utf-8");
			
			httpClient.addHeader("_sfhash", host.appConfig.sign(requestStr));
			messageRequest = httpClient.post(null, host.appConfig.apiBaseUrl + "my_message", requestEntity, "text/plain", messageRefreshCallback);
		} catch (Exception e){
			messageRefresh.setRefreshing(false);
			Toast.makeText(host.activity, "请求失败\n" + "Error: -1", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Attached to each message's reply button, which carries rid as its view id plus the bookid
	 * and parent tags.
	 */
	private View.OnClickListener replyClickListener = new ReplyClickListener2(this);
	
	final void renderMessages(){
		if (!host.currentPageName().equals("PmyComment")) return;
		if (needRefresh[2]) {
			resetMessage();
			needRefresh[2] = false;
		}
		LinearLayout.LayoutParams params;
		int l = messageItems.length();
		if (l == 0){
			endReached[2] = true;
			messageList.addView(emptyMessageView);
			return;
		}
		for (int i = 0; i < l; ++i){
			try {
				JSONObject info = messageItems.getJSONObject(i);
				int rid = info.getInt("_id");
				RelativeLayout itemLayout = new RelativeLayout(host.activity);
				itemLayout.setPadding((int)(16 * host.displayMetrics.density), (int)(16 * host.displayMetrics.density), (int)(16 * host.displayMetrics.density), 0);
				itemLayout.setBackgroundResource(R.drawable.comment_bk);
				itemLayout.setClickable(true);
				itemLayout.setOnClickListener(itemClickListener);
				itemLayout.setTag(R.id.readerLocal, info.getInt("parent"));
				itemLayout.setId(rid);
				// On API levels below 14 the avatar URL gets "jpg" appended; otherwise it is
				// stored as received. loadVisibleAvatars reads this tag later.
				if (Build.VERSION.SDK_INT < 14){
					itemLayout.setTag(R.id.readerImageUrl, info.getString("useravatar") + "jpg");
				} else {
					itemLayout.setTag(R.id.readerImageUrl, info.getString("useravatar"));
				}
				
				LinearLayout userLayout = new LinearLayout(host.activity);
				userLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				// The 49dp left padding leaves room for the 32.5dp avatar that loadVisibleAvatars
				// adds at the row's top-left.
				userLayout.setPadding((int)(49 * host.displayMetrics.density), 0, 0, 0);
				userLayout.setOrientation(LinearLayout.HORIZONTAL);
				itemLayout.addView(userLayout);
				
				TextView userNick = new TextView(host.activity);
				userNick.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				userNick.setSingleLine(true);
				userNick.setMaxWidth((int)(host.displayMetrics.widthPixels * 0.6f));
				userNick.setEllipsize(TextUtils.TruncateAt.END);
				userNick.setTextColor(Color.parseColor("#595757"));
				userNick.setTextSize(13.0f);
				userNick.setPadding(0, 0, (int)(7 * host.displayMetrics.density), 0);
				userNick.setText(info.getString("usernick"));
				userLayout.addView(userNick);
				
				// When v is true, a 10dp badge drawable follows the nickname and the row gets the
				// readerIsImage tag. If the key is missing, getBoolean throws and the row is
				// skipped.
				if (info.getBoolean("v")){
					ImageView userV = new ImageView(host.activity);
					params = new LinearLayout.LayoutParams((int)(10 * host.displayMetrics.density), (int)(10 * host.displayMetrics.density));
					params.gravity = Gravity.CENTER_VERTICAL;
					params.setMargins(0, 0, (int)(7 * host.displayMetrics.density), 0);
					userV.setLayoutParams(params);
					userV.setImageResource(R.drawable.v);
					userLayout.addView(userV);
					itemLayout.setTag(R.id.readerIsImage, true);
				}
				
				TextView itemDate = new TextView(host.activity);
				itemDate.setTextColor(Color.parseColor("#9fa0a0"));
				itemDate.setTextSize(12.0f);
				itemDate.setSingleLine(true);
				itemDate.setText(info.getString("date"));
				userLayout.addView(itemDate);
				
				LinearLayout itemLayout2 = new LinearLayout(host.activity);
				itemLayout2.setOrientation(LinearLayout.VERTICAL);
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The message and quote block is indented 39dp and sits 22dp below the nickname
				// line.
				params2.setMargins((int)(39 * host.displayMetrics.density), (int)(22 * host.displayMetrics.density), 0, (int)(17 * host.displayMetrics.density));
				itemLayout2.setLayoutParams(params2);
				itemLayout.addView(itemLayout2);
				TextView itemContent = new TextView(host.activity);
				itemContent.setTextSize(14.0f);
				itemContent.setLineSpacing(0f, 1.3f);
				itemContent.setTextColor(Color.parseColor("#727171"));
				itemContent.setPadding((int)(10 * host.displayMetrics.density), 0, 0, (int)(10 * host.displayMetrics.density));
				itemContent.setText(info.getString("message").replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">"));
				itemLayout2.addView(itemContent);
				
				TextView itemR = new TextView(host.activity);
				itemR.setTextSize(14.0f);
				itemR.setLineSpacing(0f, 1.3f);
				itemR.setTextColor(Color.parseColor("#727171"));
				itemR.setPadding((int)(10 * host.displayMetrics.density), (int)(10 * host.displayMetrics.density), (int)(10 * host.displayMetrics.density), (int)(10 * host.displayMetrics.density));
				itemR.setBackgroundColor(Color.parseColor("#e2e2e2"));
				// The quoted text is limited to two lines with an ellipsis.
				itemR.setMaxLines(2);
				itemR.setEllipsize(TextUtils.TruncateAt.END);
				itemR.setText("回复我：" + info.getString("quote").replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">"));
				itemLayout2.addView(itemR);
				
				RelativeLayout.LayoutParams actionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				actionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT);
				actionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_TOP);
				
				TextView itemReply = new TextView(host.activity);
				itemReply.setLayoutParams(actionLayoutParams);
				itemReply.setTextSize(13.0f);
				itemReply.setTextColor(Color.parseColor("#00b08c"));
				itemReply.setPadding((int)(10 * host.displayMetrics.density), (int)(5 * host.displayMetrics.density), (int)(10 * host.displayMetrics.density), (int)(5 * host.displayMetrics.density));
				itemReply.setText("回复");
				itemReply.setClickable(true);
				itemReply.setOnClickListener(replyClickListener);
				itemReply.setId(rid);
				// These tag keys mean something different here than on the row: readerImageNotLoad
				// holds bookid and readerImageUrl holds the parent id.
				itemReply.setTag(R.id.readerImageNotLoad, info.getInt("bookid"));
				itemReply.setTag(R.id.readerImageUrl, info.getInt("parent"));
				itemLayout.addView(itemReply);
				
				View separator = new View(host.activity);
				separator.setBackgroundColor(Color.parseColor("#c4c4c4"));
				RelativeLayout.LayoutParams separatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(0.5 * host.displayMetrics.density));
				separatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_BOTTOM);
				separatorParams.setMargins(0, (int)(16 * host.displayMetrics.density), 0, 0);
				separator.setLayoutParams(separatorParams);
				itemLayout.addView(separator);
				messageList.addView(itemLayout);
			}catch (Exception e) {
				continue;
			}
		}
		// Attaches avatars for the rows now at the current scroll position. A scan within 100 ms
		// of the previous one is skipped.
		loadVisibleAvatars(messageScroll.getScrollY());
		if (l < limit[2]){
			endReached[2] = true;
			messageList.addView(emptyMessageView);
		}
	}
	// 通用操作
	public void reset(){
		// Clears all three tabs and goes back to the first tab. needRefresh is left as it is.
		resetPost();
		resetReply();
		resetMessage();
		pager.setCurrentItem(0);
	}
	
	private com.loopj.android.http.AsyncHttpResponseHandler deleteCallback = new EmptyResponseHandler(this);
	public void deleteComment(int qid){
		try {
			// Hides the row right away, before the server replies, but only on tabs 0 and 1. If no
			// row has that id, findViewById returns null, the exception is caught and no request
			// is sent.
			if (pager.getCurrentItem() == 0){
				postList.findViewById(qid).setVisibility(View.GONE);
			} else if (pager.getCurrentItem() == 1){
				replyList.findViewById(qid).setVisibility(View.GONE);
			}
			requestParams = new JSONObject();
			
			requestParams.put("_ch", host.appConfig.channel);
			requestParams.put("_build", host.appConfig.buildNumber);
			requestParams.put("uid", host.appConfig.userId);
			requestParams.put("token", host.appConfig.token);
			// The delete body carries the row id under _id; paging fields are not sent.
			requestParams.put("_id", qid);
			
			String requestStr = requestParams.toString();
			StringEntity requestEntity = new StringEntity(requestStr, "utf-8");
			
			httpClient.addHeader("_sfhash", host.appConfig.sign(requestStr));
			httpClient.post(null, host.appConfig.apiBaseUrl + "my_comment_delete", requestEntity, "text/plain", deleteCallback);
		} catch (Exception e){
			
		}
	}
	
	public void onShow(){
		// Does nothing while the host is animating a page switch.
		if (!host.isAnimating()){
			initViews();
			
			host.switchPage(pageView, "PmyComment");
			
			pendingReset[0] = true;
			// Queued on the refresh layout's message queue so it runs on the UI thread after the
			// current work.
			postRefresh.post(new TabZeroRefreshRunnable(this));
			
			lastSkip[0] = 0;
			skip[0] = 0;
			// Setting needRefresh makes the response replace rows left from an earlier visit. Only
			// the posts tab is requested here; the other tabs keep their state until refreshed.
			needRefresh[0] = true;
			endReached[0] = false;
			requestPosts();
		}
	}
	
	/**
	 * Scrolls to the top and shows the spinner before requesting from offset 0. The old rows stay
	 * until renderPosts clears them.
	 */
	public void refreshPosts(){
		postScroll.scrollTo(0, 0);
		postRefresh.setRefreshing(true);
		needRefresh[0] = true;
		endReached[0] = false;
		skip[0] = 0;
		lastSkip[0] = 0;
		requestPosts();
	}
	
	/**
	 * Same as refreshPosts, for the replies tab.
	 */
	public void refreshReplies(){
		replyScroll.scrollTo(0, 0);
		replyRefresh.setRefreshing(true);
		needRefresh[1] = true;
		endReached[1] = false;
		skip[1] = 0;
		lastSkip[1] = 0;
		requestReplies();
	}
	
	/**
	 * Same as refreshPosts, for the messages tab.
	 */
	public void refreshMessages(){
		messageScroll.scrollTo(0, 0);
		messageRefresh.setRefreshing(true);
		needRefresh[2] = true;
		endReached[2] = false;
		skip[2] = 0;
		lastSkip[2] = 0;
		requestMessages();
	}
}
