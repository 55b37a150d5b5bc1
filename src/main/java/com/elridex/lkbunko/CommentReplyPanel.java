/*
 * Shows one comment as a header, with its replies listed below in pages of 30 fetched from
 * comment_list. open fills the header, switches the host to the "PcommentReply" page and sends
 * either comment_list or, when bookId is 0, comment_read. The response handlers store responseJson
 * and replies, then call showReplies, which builds one RelativeLayout row per reply. refresh and
 * loadMore send the same request body with a different skip. needsReload makes the next
 * showReplies clear the list before adding rows. Row avatars come from a pool of ten ImageViews
 * that updateAvatars moves between the rows near the viewport as the page scrolls.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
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

public class CommentReplyPanel {
	/**
	 * Set by initViews on its first run; later calls then skip inflation so the layout is added to
	 * host.container only once.
	 */
	public boolean initialized = false;
	/**
	 * Must be set before open. It supplies the activity, the display metrics, the container, the
	 * config and the page switching used throughout.
	 */
	public PageNavigator host;
	protected ImageLoader imageLoader;
	private com.loopj.android.http.AsyncHttpClient httpClient;
	private DisplayImageOptions displayOptions;
	/**
	 * The most recent request sent; reset cancels it so an old response does not arrive after a
	 * reload.
	 */
	private com.loopj.android.http.RequestHandle request;

	public View rootView;
	long bookId;
	int parentId;
	/**
	 * Starts true. open sets it again, and every exit path of the list and read handlers clears
	 * it.
	 */
	boolean loading = true;
	/**
	 * Set when a page returns fewer than pageSize entries, at which point the end footer is shown.
	 */
	boolean noMore = false;
	/**
	 * Offset sent as "skip". loadMore copies it to lastSkip before advancing, so a failed send can
	 * roll it back.
	 */
	int skip = 0;
	private int pageSize = 30;
	int lastSkip = 0;
	/**
	 * Guards loadMore so only one extra page is in flight at a time.
	 */
	boolean loadingMore = false;
	private JSONObject requestJson;
	private com.loopj.android.http.AsyncHttpResponseHandler commentListListener = new CommentListHandler(this);
	private com.loopj.android.http.AsyncHttpResponseHandler commentReadListener = new CommentReadHandler(this);
	/**
	 * Receives the pages requested by loadMore; the first page and refreshes go to
	 * commentListListener instead.
	 */
	private com.loopj.android.http.AsyncHttpResponseHandler loadMoreListener = new DataResponseHandler(this);
	JSONObject responseJson;
	JSONArray replies;
	/**
	 * True after open or refresh until showReplies clears the old rows. loadMore refuses to run
	 * while it is set, so appended pages never mix with a pending first page.
	 */
	private boolean needsReload = false;

	// Visual
	private RelativeLayout topLayout;
	SwipeRefreshLayout refreshLayout;
	TextView loadingView;
	private TextView emptyView;
	private TextView topBadge;
	private TextView topNick;
	private ImageView topVerifiedIcon;
	private TextView topDate;
	TextView topComment;
	private TextView topCount;
	MyScrollView scrollView;
	private ImageView topAvatar;
	private TextView titleView;
	private ImageView postButton;
	LinearLayout topInfoLayout;
	LinearLayout replyList;

	/**
	 * Avatar pool: avatarViews[i] is attached to row avatarIndexes[i], where -1 means no row.
	 */
	private ImageView[] avatarViews = new ImageView[10];
	private int[] avatarIndexes = new int[10];
	/**
	 * Rows found inside the window by the last updateAvatars pass, with -1 for unused entries.
	 */
	private int[] visibleIndexes = new int[10];
	private int avatarSlot = 0;
	private long lastScrollTime = 0;
	/**
	 * Concatenated indexes of the visible rows from the last pass, used to skip passes where
	 * nothing changed.
	 */
	private String lastVisibleKey = "";

	/**
	 * All slots start as -1 so no slot is taken to belong to row 0.
	 */
	public CommentReplyPanel() {
		for (int i = 0; i < 10; i++) {
			this.avatarIndexes[i] = -1;
			this.visibleIndexes[i] = -1;
		}
	}

	/**
	 * True if some avatar slot is already attached to row. -1 always gives false, so
	 * unassigned slots never match.
	 */
	private boolean isAvatarShown(int row) {
		boolean bool = false;
		if (row != -1) {
			int[] arrayOfInt1 = this.avatarIndexes;
			int i = arrayOfInt1.length;
			for (int j = 0;; j++) {
				if (j >= i)
					break;
				if (arrayOfInt1[j] == row) {
					bool = true;
					break;
				}
			}
		}
		return bool;
	}

	/**
	 * Same lookup as isAvatarShown, but over the rows of the current visible window.
	 */
	private boolean isVisible(int row) {
		boolean bool = false;
		if (row != -1) {
			int[] arrayOfInt1 = this.visibleIndexes;
			int i = arrayOfInt1.length;
			for (int j = 0;; j++) {
				if (j >= i)
					break;
				if (arrayOfInt1[j] == row) {
					bool = true;
					break;
				}
			}
		}
		return bool;
	}

	/**
	 * Attaches pooled avatars to rows near the viewport. scrollY is the scroll offset; the header
	 * height is subtracted so positions are relative to replyList. Calls within 100 ms of the last
	 * pass are dropped, not deferred.
	 */
	final void updateAvatars(int scrollY) {
		// Example: with scrollY 900 and a 300 px header, top is 600, which is 600 px into
		// replyList.
		int top = scrollY - this.topLayout.getHeight();
		if (System.currentTimeMillis() - this.lastScrollTime >= 100L) {
			int j = this.replyList.getChildCount();
			// With no rows there is nothing to place, and lastScrollTime is left as it was.
			if ((j != 0)) {
				// The window reaches 1.3 screen heights below its top. On a 1920 px screen, rows
				// starting up to 2496 px below top are included.
				int bottom = top + (int) (1.3F * this.host.displayMetrics.heightPixels);
				// The visible set is rebuilt from scratch on every pass that is not throttled.
				this.visibleIndexes[0] = -1;
				this.visibleIndexes[1] = -1;
				this.visibleIndexes[2] = -1;
				this.visibleIndexes[3] = -1;
				this.visibleIndexes[4] = -1;
				this.visibleIndexes[5] = -1;
				this.visibleIndexes[6] = -1;
				this.visibleIndexes[7] = -1;
				this.visibleIndexes[8] = -1;
				this.visibleIndexes[9] = -1;
				int m = 0;
				String visibleKey = "";
				for (int n = 0; n < j; n++) {
					// At most ten rows are collected, one per pool slot, so the pool never needs
					// more views than it has.
					if (m != avatarIndexes.length) {
						View rowView = this.replyList.getChildAt(n);
						// A row counts as visible if any part of it overlaps the window from top
						// to bottom.
						if ((rowView.getBottom() >= top) && (rowView.getTop() <= bottom)) {
							// Id 1315 is shared by loadingView and emptyView; these footers carry
							// no avatar URL, so they are skipped.
							if (rowView.getId() != 1315) {
								this.visibleIndexes[m] = n;
								m++;
								// Example: visible rows 3, 4 and 5 give the key "345".
								visibleKey = visibleKey + n;
							}
						} else if (rowView.getTop() > bottom) {
							// The loop stops at the first row that starts below the window; rows
							// after it are not checked.
							break;
						}
					} else
						break;
				}
				// Avatars are reassigned only when the set of visible rows differs from the last
				// pass.
				if (!(visibleKey.equals(this.lastVisibleKey))) {
					this.lastVisibleKey = visibleKey;
					if (m > 0) {
						// Walks the visible rows from last to first, giving a slot to each row
						// that has none.
						for (int i1 = -1 + m; i1 > -1; i1--) {
							int row = this.visibleIndexes[i1];
							if ((!(this.isAvatarShown(row))) && (row != -1)) {
								// A slot whose row has left the window is reused; if all ten rows
								// are still visible, slot 0 is taken.
								this.avatarSlot = this.findFreeAvatarSlot();
								// The first use of a slot creates its ImageView. On reuse the slot
								// is blanked and detached from its old row, and the exception from
								// a view without a parent is swallowed.
								if (this.avatarViews[this.avatarSlot] == null) {
									this.avatarViews[this.avatarSlot] = new ImageView(this.host.activity);
								} else {
									try {
										this.avatarViews[this.avatarSlot].setImageResource(R.drawable.empty);
										((RelativeLayout) this.avatarViews[this.avatarSlot].getParent()).removeView(this.avatarViews[this.avatarSlot]);
									} catch (Exception e) {
									}
								}
								// 32.5 dp square with a 5 dp top margin; at density 3 that is 97
								// by 97 px with a 15 px margin.
								RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams((int) (32.5F * this.host.displayMetrics.density), (int) (32.5F * this.host.displayMetrics.density));
								avatarParams.setMargins(0, (int) (5.0F * this.host.displayMetrics.density), 0, 0);
								this.avatarViews[this.avatarSlot].setLayoutParams(avatarParams);
								((RelativeLayout) this.replyList.getChildAt(row)).addView(this.avatarViews[this.avatarSlot]);
								// The URL comes from the row's readerImageUrl tag, which
								// showReplies sets.
								this.imageLoader.displayImage(this.replyList.getChildAt(row).getTag(R.id.readerImageUrl).toString(), this.avatarViews[this.avatarSlot], this.displayOptions);
								// Records the new owner row so that isAvatarShown and
								// findFreeAvatarSlot see this slot as in use.
								this.avatarIndexes[this.avatarSlot] = row;
							}
						}
					}
				}
				// The throttle clock advances only on passes that found rows, whether or not any
				// avatars moved.
				this.lastScrollTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Runs its body once, on the first open. It builds the HTTP client and the image options, with
	 * no disk or memory cache and corners rounded to 32.5 dp. It then inflates the page into
	 * host.container, finds and wires the views, and creates the two footer TextViews.
	 */
	private void initViews() {
		if (!(this.initialized)) {
			this.httpClient = new com.loopj.android.http.AsyncHttpClient();
			this.imageLoader = ImageLoader.getInstance();
			this.displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(false).cacheInMemory(false).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(
					(int) (32.5 * this.host.displayMetrics.density))).build();
			this.host.activity.getLayoutInflater();
			this.rootView = LayoutInflater.from(this.host.activity).inflate(R.layout.page_comment_reply, this.host.container, false);
			this.host.container.addView(this.rootView);
			// The status bar spacer takes its height from host.statusBarHeight.
			this.rootView.findViewById(R.id.statusBarBackground).getLayoutParams().height = this.host.statusBarHeight;
			this.refreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.PcommentReplySRL);
			this.refreshLayout.setColorSchemeColors(Color.parseColor("#00b08c"));
			this.refreshLayout.setOnRefreshListener(new RefreshListener2(this));
			this.topLayout = (RelativeLayout) this.rootView.findViewById(R.id.replyTop);
			this.topLayout.setOnClickListener(this.replyClickListener);
			this.postButton = (ImageView) this.rootView.findViewById(R.id.commentReplyPost);
			this.postButton.setOnClickListener(this.replyClickListener);
			this.replyList = (LinearLayout) this.rootView.findViewById(R.id.commentReply);
			this.titleView = (TextView) this.rootView.findViewById(R.id.commentReplyTitle);
			this.scrollView = (MyScrollView) this.rootView.findViewById(R.id.commentReplyScroll);
			this.scrollView.setOnScrollListener(new ScrollListener2(this));
			this.topBadge = (TextView) this.rootView.findViewById(R.id.replyTopTop);
			this.topBadge.setText("[置顶]");
			this.topNick = (TextView) this.rootView.findViewById(R.id.replyTopNick);
			// Nicks are capped at 60% of the screen width, the same cap the reply rows use.
			this.topNick.setMaxWidth((int) (0.6F * this.host.displayMetrics.widthPixels));
			this.topVerifiedIcon = (ImageView) this.rootView.findViewById(R.id.replyTopV);
			this.topDate = (TextView) this.rootView.findViewById(R.id.replyTopDate);
			this.topComment = (TextView) this.rootView.findViewById(R.id.replyTopComment);
			this.topCount = (TextView) this.rootView.findViewById(R.id.replyTopCount);
			this.topAvatar = (ImageView) this.rootView.findViewById(R.id.replyTopAvatar);
			this.topInfoLayout = (LinearLayout) this.rootView.findViewById(R.id.replyTopL);
			this.emptyView = new TextView(this.host.activity);
			this.emptyView.setPadding(0, (int) (20.0F * this.host.displayMetrics.density), 0, (int) (20.0F * this.host.displayMetrics.density));
			this.emptyView.setText("没有更多内容啦~");
			this.emptyView.setTextColor(Color.parseColor("#9fa0a0"));
			this.emptyView.setTextSize(16.0F);
			this.emptyView.setGravity(Gravity.CENTER);
			// Both footers carry id 1315, which updateAvatars uses to tell them apart from reply
			// rows.
			this.emptyView.setId(1315);
			this.loadingView = new TextView(this.host.activity);
			this.loadingView.setPadding(0, (int) (20.0F * this.host.displayMetrics.density), 0, (int) (20.0F * this.host.displayMetrics.density));
			this.loadingView.setText("正在加载更多内容...");
			this.loadingView.setTextColor(Color.parseColor("#9fa0a0"));
			this.loadingView.setTextSize(16.0F);
			this.loadingView.setGravity(Gravity.CENTER);
			this.loadingView.setId(1315);
			this.initialized = true;
		}
	}

	/**
	 * Called before a fresh list is shown. It cancels the last request, swallowing the error when
	 * none was ever sent, and clears the paging flags and all rows. It also drops the pooled
	 * ImageViews, since they were children of the removed rows, and resets the pool and offsets to
	 * their start values.
	 */
	private void reset() {
		try {
			this.request.cancel(true);
		} catch (Exception e) {
		}
		this.loading = false;
		this.noMore = false;
		this.loadingMore = false;
		this.replyList.removeAllViews();
		for (int i = 0; i < 10; i++) {
			this.avatarViews[i] = null;
			this.avatarIndexes[i] = -1;
			this.visibleIndexes[i] = -1;
		}
		this.avatarSlot = 0;
		this.lastScrollTime = 0;
		this.lastVisibleKey = "";
		this.skip = 0;
		this.lastSkip = 0;
	}

	/**
	 * Fetches a page at the current skip (normally 0) for bookId and parentId. The signature is
	 * computed over body, the exact string sent.
	 */
	private void requestCommentList() {
		try {
			this.requestJson = new JSONObject();
			this.requestJson.put("_ch", this.host.appConfig.channel);
			this.requestJson.put("_build", this.host.appConfig.buildNumber);
			this.requestJson.put("bookid", this.bookId);
			this.requestJson.put("parent", this.parentId);
			this.requestJson.put("skip", this.skip);
			this.requestJson.put("limit", this.pageSize);
			String body = this.requestJson.toString();
			// The _sfhash header is set on the shared client, so each request replaces the value
			// used for the one after it.
			this.httpClient.addHeader("_sfhash", this.host.appConfig.sign(body));
			this.request = this.httpClient.post(null, this.host.appConfig.apiBaseUrl + "comment_list", new StringEntity(body, "utf-8"), "text/plain", this.commentListListener);
			return;
		} catch (Exception e) {
			this.refreshLayout.setRefreshing(false);
			Toast.makeText(this.host.activity, "请求失败\nError: -1", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Requests the next page of replies. It does nothing while a page is loading or a reload is
	 * pending. It shows loadingView as a footer and advances skip by pageSize, so the second page
	 * is sent with skip 30 and the third with 60.
	 */
	final void loadMore() {
		if (!(this.loadingMore) && !(this.needsReload)) {
			this.replyList.addView(this.loadingView);
			this.loadingMore = true;
			try {
				// lastSkip keeps the previous offset so the catch below can restore it.
				this.lastSkip = this.skip;
				this.skip += this.pageSize;
				this.requestJson = new JSONObject();
				this.requestJson.put("_ch", this.host.appConfig.channel);
				this.requestJson.put("_build", this.host.appConfig.buildNumber);
				this.requestJson.put("bookid", this.bookId);
				this.requestJson.put("parent", this.parentId);
				this.requestJson.put("skip", this.skip);
				this.requestJson.put("limit", this.pageSize);
				String body = this.requestJson.toString();
				this.httpClient.addHeader("_sfhash", this.host.appConfig.sign(body));
				this.request = this.httpClient.post(null, this.host.appConfig.apiBaseUrl + "comment_list", new StringEntity(body, "utf-8"), "text/plain", this.loadMoreListener);
			} catch (Exception e) {
				// Undoes everything done before the send: the offset, the in-flight flag and the
				// loading footer.
				this.skip = this.lastSkip;
				this.loadingMore = false;
				this.replyList.removeView(this.loadingView);
				Toast.makeText(this.host.activity, "请求失败\nError: -1", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds a row for each entry in replies, but only while the host is showing "PcommentReply";
	 * a response that arrives after the user has left adds nothing. Each row gets the reply id as
	 * its view id and the avatar URL as a tag, a nick and date header, an optional verified icon,
	 * the text, a floor count, and a reply-to label when rfloor is not zero.
	 */
	final void showReplies() {
		if (this.host.currentPageName().equals("PcommentReply")) {
			if (this.needsReload) {
				// A pending reload clears the old rows and the avatar pool before the new page is
				// added, so refresh and open replace the list rather than appending to it.
				reset();
				this.needsReload = false;
			}
			int i = this.replies.length();
			if ((i != 0)) {
				for (int n = 0; n < i; n++) {
					// A failure while building a row is swallowed, so a bad entry drops only its
					// own row.
					try {
						JSONObject replyJson = this.replies.getJSONObject(n);
						int replyId = replyJson.getInt("_id");
						RelativeLayout replyRow = new RelativeLayout(this.host.activity);
						replyRow.setPadding((int) (16.0F * this.host.displayMetrics.density), (int) (16.0F * this.host.displayMetrics.density), (int) (16.0F * this.host.displayMetrics.density), (int) (10.0F * this.host.displayMetrics.density));
						replyRow.setBackgroundResource(R.drawable.comment_bk);
						replyRow.setClickable(true);
						replyRow.setId(replyId);
						if (Build.VERSION.SDK_INT < 14) {
							// Below API level 14 the string "jpg" is appended to the avatar URL
							// stored in the tag.
							replyRow.setTag(R.id.readerImageUrl, replyJson.getString("useravatar") + "jpg");
						} else {
							replyRow.setTag(R.id.readerImageUrl, replyJson.getString("useravatar"));
						}
						replyRow.setOnClickListener(this.itemClickListener);
						LinearLayout headerLayout = new LinearLayout(this.host.activity);
						headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
						// The 49 dp left padding leaves room for the 32.5 dp avatar that
						// updateAvatars places at the row's top-left.
						headerLayout.setPadding((int) (49.0F * this.host.displayMetrics.density), 0, 0, 0);
						headerLayout.setOrientation(LinearLayout.HORIZONTAL);
						replyRow.addView(headerLayout);
						TextView nickText = new TextView(this.host.activity);
						nickText.setSingleLine(true);
						nickText.setMaxWidth((int) (0.6F * this.host.displayMetrics.widthPixels));
						nickText.setEllipsize(TextUtils.TruncateAt.END);
						nickText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						nickText.setTextColor(Color.parseColor("#595757"));
						nickText.setTextSize(13.0F);
						nickText.setPadding(0, 0, (int) (7.0F * this.host.displayMetrics.density), 0);
						nickText.setText(replyJson.getString("usernick"));
						headerLayout.addView(nickText);
						if (replyJson.getBoolean("v")) {
							ImageView verifiedIcon = new ImageView(this.host.activity);
							LinearLayout.LayoutParams verifiedParams = new LinearLayout.LayoutParams((int) (10.0F * this.host.displayMetrics.density), (int) (10.0F * this.host.displayMetrics.density));
							verifiedParams.gravity = Gravity.CENTER_VERTICAL;
							verifiedParams.setMargins(0, 0, (int) (7.0F * this.host.displayMetrics.density), 0);
							verifiedIcon.setLayoutParams(verifiedParams);
							verifiedIcon.setImageResource(R.drawable.v);
							headerLayout.addView(verifiedIcon);
							replyRow.setTag(R.id.readerIsImage, true);
						}
						TextView dateText = new TextView(this.host.activity);
						dateText.setTextColor(Color.parseColor("#9fa0a0"));
						dateText.setTextSize(12.0F);
						dateText.setSingleLine(true);
						dateText.setText(replyJson.getString("date"));
						headerLayout.addView(dateText);
						TextView commentText = new TextView(this.host.activity);
						commentText.setTextSize(14.0F);
						commentText.setTextColor(Color.parseColor("#727171"));
						commentText.setLineSpacing(0.0F, 1.3F);
						commentText.setPadding((int) (49.0F * this.host.displayMetrics.density), (int) (22.0F * this.host.displayMetrics.density), 0, (int) (17.0F * this.host.displayMetrics.density));
						int replyFloor = replyJson.getInt("rfloor");
						// Replies to another floor start with ideographic spaces to keep the first
						// line clear beside replyFloorLabel, which overlaps the text. There are
						// five spaces for one digit, five and an ASCII space for two, six for
						// three and six and a space for four or more. For example, rfloor 42 gives
						// five spaces and one ASCII space.
						if (replyFloor != 0) {
							if (replyFloor < 10) {
								commentText.setText("\u3000\u3000\u3000\u3000\u3000" + replyJson.getString("comment").replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">"));
							} else if (replyFloor < 100) {
								commentText.setText("\u3000\u3000\u3000\u3000\u3000 " + replyJson.getString("comment").replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">"));
							} else if (replyFloor < 1000) {
								commentText.setText("\u3000\u3000\u3000\u3000\u3000\u3000" + replyJson.getString("comment").replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">"));
							} else {
								commentText.setText("\u3000\u3000\u3000\u3000\u3000\u3000 " + replyJson.getString("comment").replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">"));
							}
						} else {
							commentText.setText(replyJson.getString("comment").replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">"));
						}
						replyRow.addView(commentText);
						RelativeLayout.LayoutParams floorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						// Any non-zero subject counts as true, so the floor count sits at the bottom right.
						floorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_BOTTOM);
						floorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT);
						TextView floorText = new TextView(this.host.activity);
						floorText.setLayoutParams(floorParams);
						floorText.setTextColor(Color.parseColor("#9fa0a0"));
						floorText.setTextSize(12.0F);
						// The floor count is shown as the count string followed by a suffix.
						floorText.setText(replyJson.getString("count") + "楼");
						replyRow.addView(floorText);
						if (replyFloor != 0) {
							replyRow.setTag(R.id.readerImageNotLoad, true);
							TextView replyFloorLabel = new TextView(this.host.activity);
							RelativeLayout.LayoutParams replyFloorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							replyFloorParams.setMargins((int) (39.0F * this.host.displayMetrics.density), (int) (17.0F * this.host.displayMetrics.density), 0, 0);
							replyFloorLabel.setPadding((int) (10.0F * this.host.displayMetrics.density), (int) (5.0F * this.host.displayMetrics.density), (int) (10.0F * this.host.displayMetrics.density), (int) (5.0F * this.host.displayMetrics.density));
							replyFloorLabel.setLayoutParams(replyFloorParams);
							replyFloorLabel.setTextColor(Color.parseColor("#00b08c"));
							replyFloorLabel.setTextSize(14.0F);
							replyFloorLabel.setText("回复" + replyFloor + "楼：");
							replyFloorLabel.setClickable(true);
							// The label's tag holds the id from "reply"; the label's click goes to
							// replyButtonListener.
							replyFloorLabel.setTag(replyJson.getInt("reply"));
							replyFloorLabel.setOnClickListener(this.replyButtonListener);
							replyRow.addView(replyFloorLabel);
						}
						this.replyList.addView(replyRow);
					} catch (Exception e) {}
				}
				// Places avatars for the current scroll position. If a pass ran less than 100 ms
				// ago this call is dropped.
				updateAvatars(this.scrollView.getScrollY());
				// A short page marks the end: for example, 12 replies with a page size of 30 sets
				// noMore and shows emptyView.
				if (i < this.pageSize) {
					this.noMore = true;
					this.replyList.addView(this.emptyView);
				}
			} else {
				// An empty page also ends the list, and emptyView is the only row added.
				this.noMore = true;
				this.replyList.addView(this.emptyView);
			}
		}
	}

	// Returns the first avatar slot whose row is no longer visible, or 0 if all are in use
	private int findFreeAvatarSlot() {
		int i = this.avatarViews.length;
		for (int j = 0;; j++) {
			if (j >= i)
				return 0;
			if (!(this.isVisible(this.avatarIndexes[j])))
				return j;
		}
	}

	/**
	 * Clears the list and puts back the guest avatar and the default title.
	 */
	public void resetToGuest() {
		this.reset();
		this.topAvatar.setImageResource(R.drawable.avatar_notlogin);
		this.titleView.setText("评论");
	}

	/**
	 * Opens the page for one comment. It is ignored while host is animating. pinned shows
	 * the pinned badge and widens the indent to 88 dp; verified shows the verified icon. With
	 * bookId 0, only the comment is fetched via comment_read; its handler then calls
	 * host.commentReplyPage.open again with the real bookId.
	 */
	public void open(long bookId, int parentId, CharSequence title, CharSequence nick,
			CharSequence date, CharSequence comment,
			CharSequence count, String avatarUrl,
			boolean pinned, boolean verified) {
		if (!(this.host.isAnimating())) {
			this.bookId = bookId;
			this.parentId = parentId;
			// initViews must run before any view field is touched, because the first open is what
			// creates them.
			this.initViews();
			if (!(this.host.currentPageName().equals("PcommentReply")))
				this.host.switchPage(this.rootView, "PcommentReply");
			if (pinned) {
				this.topInfoLayout.setPadding((int) (88.0F * this.host.displayMetrics.density), 0, 0, 0);
				this.topBadge.setVisibility(View.VISIBLE);
			} else {
				this.topInfoLayout.setPadding((int) (49.0F * this.host.displayMetrics.density), 0, 0, 0);
				this.topBadge.setVisibility(View.GONE);
			}
			if (verified) {
				this.topVerifiedIcon.setVisibility(View.VISIBLE);
			} else {
				this.topVerifiedIcon.setVisibility(View.GONE);
			}
			this.titleView.setText("Re: " + title);
			this.topNick.setText(nick);
			this.topDate.setText(date);
			this.topComment.setText(comment);
			this.topCount.setText(count);
			this.imageLoader.displayImage(avatarUrl, this.topAvatar, this.displayOptions);
			this.loading = true;
			this.refreshLayout.post(new RefreshStarter(this));
			this.lastSkip = 0;
			this.skip = 0;
			// The response path will clear the old rows when it calls showReplies, rather than
			// adding the new ones after them.
			this.needsReload = true;
			this.noMore = false;
			// A bookId of 0 means only the comment id is known, so the comment is read first.
			if (this.bookId != 0L) {
				this.requestCommentList();
			} else {
				try {
					this.requestJson = new JSONObject();
					this.requestJson.put("_ch", this.host.appConfig.channel);
					this.requestJson.put("_build", this.host.appConfig.buildNumber);
					this.requestJson.put("_id", this.parentId);
					String body = this.requestJson.toString();
					this.httpClient.addHeader("_sfhash", this.host.appConfig.sign(body));
					this.request = this.httpClient.post(null, this.host.appConfig.apiBaseUrl + "comment_read", new StringEntity(body, "utf-8"), "text/plain", this.commentReadListener);
				} catch (Exception e) {
					this.refreshLayout.setRefreshing(false);
					Toast.makeText(this.host.activity, "请求失败\nError: -1", Toast.LENGTH_SHORT).show();
				}
			}
			// Posted so that it runs after layout, when topInfoLayout has a measured height.
			this.topInfoLayout.post(new ReplyTopPaddingRunnable(this));
		}
	}

	/**
	 * Scrolls to the top, shows the spinner and requests the first page again. The old rows stay
	 * until showReplies clears them.
	 */
	public void refresh() {
		this.scrollView.scrollTo(0, 0);
		this.refreshLayout.setRefreshing(true);
		this.needsReload = true;
		this.noMore = false;
		this.skip = 0;
		this.lastSkip = 0;
		this.requestCommentList();
	}

	public void incrementCount() {
		// topCount must hold a plain integer, or Integer.valueOf throws NumberFormatException; for
		// example, "7" becomes "8".
		this.topCount.setText("" + (Integer.valueOf(this.topCount.getText().toString()) + 1));
	}

	/**
	 * Field initializers run at construction, so these listeners exist before initViews and
	 * showReplies attach them. Rows use ReplyClickListener, floor labels use ItemClickListener,
	 * and the header and post button use ReplyButtonClickListener.
	 */
	private View.OnClickListener itemClickListener = new ReplyClickListener(this);
	private View.OnClickListener replyButtonListener = new ItemClickListener(this);
	private View.OnClickListener replyClickListener = new ReplyButtonClickListener(this);
	
}
