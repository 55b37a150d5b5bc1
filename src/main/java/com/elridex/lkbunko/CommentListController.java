/*
 * Shows a book's comments as a paged, scrollable list built from server JSON. open or refresh
 * sends a first-page request, and CommentLoadHandler or CommentMoreHandler stores the reply in
 * commentArray and calls renderComments, which turns each entry into a row view. Scrolling drives
 * loadVisibleAvatars, which moves a pool of ten ImageViews onto the rows near the screen, and
 * loadMore, which requests the next page by skip and limit. init must run before anything touches
 * the views, and open calls it on first use. The flags reloading, loadingMore_flag and noMore_flag
 * keep page requests from overlapping or repeating.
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

public class CommentListController {
    public PageNavigator pageNavigator;
    public View pageView;
    protected ImageLoader imageLoader;
    SwipeRefreshLayout srl;
    MyScrollView commentScroll;
    TextView title;
    private ImageView postBn;
    LinearLayout commentList;
    private TextView noMore;
    TextView loadingMore;
    private com.loopj.android.http.AsyncHttpClient httpClient;
    private DisplayImageOptions imageConfig;
    private com.loopj.android.http.RequestHandle request;
    private JSONObject params;
    JSONObject responseJson;
    JSONArray commentArray;
    public boolean isInit = false;

    /**
     * Book whose comments are loaded; it is sent as bookid in every page request and passed on to
     * the post input box.
     */
    long bookId = 0;

    /**
     * True from open until the first-page reply is handled; RefreshIndicatorRunnable turns the
     * spinner on only while it is set.
     */
    boolean isRefreshing = true;
    /**
     * Set once a page comes back empty or shorter than limit; while it is set,
     * CommentScrollListener no longer calls loadMore.
     */
    boolean noMore_flag = false;

    /**
     * Offset of the latest page request. previousSkip keeps the value from before loadMore
     * advanced it, so a failed request can roll back, e.g. from 60 to 30.
     */
    int skip = 0;
    private int limit = 30;
    int previousSkip = 0;
    /**
     * True while a next-page request is in flight and the loadingMore footer sits in the list; it
     * stops loadMore from sending a second request.
     */
    boolean loadingMore_flag = false;

    /**
     * One handler object serves all first-page replies and one serves all next-page replies.
     */
    private com.loopj.android.http.AsyncHttpResponseHandler refreshHandler = new CommentLoadHandler(this);
    private com.loopj.android.http.AsyncHttpResponseHandler moreHandler = new CommentMoreHandler(this);

    /**
     * Set when a first page is requested; renderComments then clears the old rows before adding
     * the new ones, and loadMore does nothing until that has happened.
     */
    private boolean reloading = false;
    private View.OnClickListener itemClickListener = new CommentItemClickListener(this);

    /**
     * Avatar pool: imageView[k] shows the avatar of row avatarRows[k]. visibleRows holds the row
     * indexes found in range by the last loadVisibleAvatars pass. In both arrays, -1 marks an empty entry.
     */
    private ImageView[] imageView = new ImageView[10];
    private int[] avatarRows = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private int[] visibleRows = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    /**
     * Pool slot filled most recently.
     */
    private int lastPointer = 0;

    /**
     * End time of the last avatar pass; a pass less than 100 ms after it is skipped.
     */
    private long lastScrollTime = 0;
    /**
     * Row indexes found in range on the last pass, joined into one string; a pass that finds the
     * same rows moves no images.
     */
    private String lastVisibleKey = "";

    /**
     * True if some pool slot already shows the avatar of row index; -1 never matches, so empty
     * slots are not taken for a row.
     */
    private boolean isDisplayed(int index) {
        if (index != -1)
            for (int i : avatarRows)
                if (i == index) return true;
        return false;
    }

    /**
     * Builds the page once: HTTP client, image options, the layout inflated into the navigator's
     * container, listeners and the two footer views. Later calls do nothing because isInit stays
     * true.
     */
    private void init() {
        if (!isInit) {

            httpClient = new com.loopj.android.http.AsyncHttpClient();

            imageLoader = ImageLoader.getInstance();
            // Avatars use neither the disk nor the memory cache and are scaled exactly, with a
            // corner radius of 32.5 dp, the same size loadVisibleAvatars gives each avatar view.
            imageConfig = new DisplayImageOptions.Builder()
                    .cacheOnDisk(false)
                    .cacheInMemory(false)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                    .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer((int) (32.5 * pageNavigator.displayMetrics.density)))
                    .build();

            pageNavigator.activity.getLayoutInflater();
            pageView = LayoutInflater.from(pageNavigator.activity).inflate(R.layout.page_comment_list, pageNavigator.container, false);
            pageNavigator.container.addView(pageView);

            // The status bar spacer takes the navigator's status bar height so content starts
            // below it.
            pageView.findViewById(R.id.statusBarBackground).getLayoutParams().height = pageNavigator.statusBarHeight;

            srl = (SwipeRefreshLayout) pageView.findViewById(R.id.PcommentListSRL);
            srl.setColorSchemeColors(Color.parseColor("#00b08c"));
            srl.setOnRefreshListener(new CommentRefreshListener(this));
            postBn = (ImageView) pageView.findViewById(R.id.commentListPost);
            postBn.setOnClickListener(new PostCommentClickListener(this));

            commentList = (LinearLayout) pageView.findViewById(R.id.commentList);
            title = (TextView) pageView.findViewById(R.id.commentListTitle);

            commentScroll = (MyScrollView) pageView.findViewById(R.id.commentScroll);
            commentScroll.setOnScrollListener(new CommentScrollListener(this));

            // Footer added after the last row once paging has ended.
            noMore = new TextView(pageNavigator.activity);
            noMore.setPadding(
                    0,
                    (int)(20 * pageNavigator.displayMetrics.density),
                    0,
                    (int)(20 * pageNavigator.displayMetrics.density)
            );
            noMore.setText("没有更多内容啦~");
            noMore.setTextColor(Color.parseColor("#9fa0a0"));
            noMore.setTextSize(16);
            noMore.setGravity(Gravity.CENTER);
            // Both footer views share id 1315, so loadVisibleAvatars can tell them apart from comment
            // rows, whose ids are comment _id values.
            noMore.setId(1315);

            // Footer shown at the end of the list while loadMore's request is in flight.
            loadingMore = new TextView(pageNavigator.activity);
            loadingMore.setPadding(
                    0,
                    (int)(20 * pageNavigator.displayMetrics.density),
                    0,
                    (int)(20 * pageNavigator.displayMetrics.density)
            );
            loadingMore.setText("正在加载更多内容...");
            loadingMore.setTextColor(Color.parseColor("#9fa0a0"));
            loadingMore.setTextSize(16);
            loadingMore.setGravity(Gravity.CENTER);
            loadingMore.setId(1315);

            isInit = true;
        }
    }

    /**
     * True if row index was in range on the last loadVisibleAvatars pass. -1 never matches.
     */
    private boolean isLoaded(int index) {
        if (index != -1)
            for (int i : visibleRows)
                if (i == index) return true;
        return false;
    }

    /**
     * Cancels the last request, removes every row and footer, empties the avatar pool and puts
     * paging back at offset 0. If cancel throws, for example because no request was ever made and
     * request is null, the exception is ignored. The pool's views are dropped rather than reused,
     * so the next pass creates new ones.
     */
    private void reset() {
        try {
            request.cancel(true);
        } catch (Exception e) {}
        isRefreshing = false;
        noMore_flag = false;
        loadingMore_flag = false;
        commentList.removeAllViews();
        for (int i = 0; i < imageView.length; i++) {
            imageView[i] = null;
            avatarRows[i] = -1;
            visibleRows[i] = -1;
        }
        lastPointer = 0;
        lastScrollTime = 0;
        lastVisibleKey = "";
        skip = 0;
        previousSkip = 0;
    }

    // Attaches avatar images to the comment rows near the visible area, reusing up to 10 image views.
    final void loadVisibleAvatars(int scroll) {
        // Throttle: passes closer than 100 ms to the end of the previous pass do nothing.
        if (System.currentTimeMillis() - lastScrollTime >= 100) {
            int count = commentList.getChildCount();
            if (count == 0) return;

            int h = scroll;
            // The range runs from the scroll offset down 1.3 screen heights, so rows just below
            // the screen get avatars early; e.g. scroll 400 on a 1000 px screen gives 400 to 1700.
            int h2 = h + (int) (pageNavigator.displayMetrics.heightPixels * 1.3f);
            int c = 0;

            View tV;

            // visibleRows is rebuilt on every pass, and only its first c entries are filled.
            for (int i = 0; i < visibleRows.length; i++) visibleRows[i] = -1;

            String visibleKey = "";

            for (int i = 0; i < count; i++) {
                tV = commentList.getChildAt(i);
                // A row counts if it overlaps the range. Rows are in vertical order, so the first
                // row that starts below the range ends the scan, and at most 10 rows are taken to
                // match the pool size.
                if (!(tV.getBottom() < h) && !(tV.getTop() > h2)) {
                    if (tV.getId() != 1315) {
                        visibleRows[c++] = i;
                        visibleKey += i;
                        if (c == 10) break;
                    }
                } else if (tV.getTop() > h2) break;
            }

            // Images are moved only when the set of rows in range has changed since the last pass.
            if (!visibleKey.equals(lastVisibleKey)) {
                lastVisibleKey = visibleKey;

                if (c > 0)
                    for (int i = c - 1; i > -1; i--) {
                        int p = visibleRows[i];
                        if (!isDisplayed(p)) {
                            if (p == -1) continue;

                            // findHole picks a slot whose row has left the range; if that slot
                            // already has a view, it is blanked and taken off its old row before
                            // reuse.
                            lastPointer = findHole();

                            if (imageView[lastPointer] == null) imageView[lastPointer] = new ImageView(pageNavigator.activity); else {
                                try {
                                    imageView[lastPointer].setImageResource(R.drawable.empty);
                                    ((RelativeLayout) imageView[lastPointer].getParent()).removeView(imageView[lastPointer]);
                                } catch (Exception e) {}
                            }

                            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                                    (int)(pageNavigator.displayMetrics.density * 32.5f),
                                    (int)(pageNavigator.displayMetrics.density * 32.5f)
                            );
                            params2.setMargins(0, (int)(5 * pageNavigator.displayMetrics.density), 0, 0);
                            imageView[lastPointer].setLayoutParams(params2);

                            ((RelativeLayout) commentList.getChildAt(p)).addView(imageView[lastPointer]);

                            // The URL is the readerImageUrl tag that renderComments put on the
                            // row.
                            imageLoader.displayImage(commentList.getChildAt(p).getTag(R.id.readerImageUrl).toString(), imageView[lastPointer], imageConfig);

                            // Recording the row lets isDisplayed skip it on later passes and lets
                            // findHole tell when the slot may be reclaimed.
                            avatarRows[lastPointer] = p;
                        }
                    }
            }

            lastScrollTime = System.currentTimeMillis();
        }
    }

    /**
     * Posts a comment_list request for the page at skip, answered through refreshHandler; callers
     * set skip to 0 and reloading to true first. If building or sending throws, the spinner stops
     * and a toast reports error -1.
     */
    private void requestFirstPage() {
        try {
            params = new JSONObject();
            params.put("_ch", pageNavigator.appConfig.channel);
            params.put("_build", pageNavigator.appConfig.buildNumber);
            params.put("bookid", bookId);
            params.put("parent", 0);
            params.put("skip", skip);
            params.put("limit", limit);
            String body = params.toString();
            // The signature is computed over body, the exact string sent, so params must
            // not change after signing.
            httpClient.addHeader("_sfhash", pageNavigator.appConfig.sign(body));
            request = httpClient.post(null, pageNavigator.appConfig.apiBaseUrl + "comment_list", new StringEntity(body, "utf-8"), "text/plain", refreshHandler);
        } catch (Exception e) {
            srl.setRefreshing(false);
            Toast.makeText(pageNavigator.activity, "请求失败\nError: -1", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the page after the current one, unless one is already loading or a first page is
     * pending. The loading footer goes in first and skip advances by limit, e.g. 30 to 60 with
     * previousSkip 30; if the request cannot be built, skip returns to 30, the flag clears and the
     * footer is removed.
     */
    final void loadMore() {
        if (!loadingMore_flag && !reloading) {
            commentList.addView(loadingMore);
            loadingMore_flag = true;
            try {
                previousSkip = skip;
                skip += limit;
                params = new JSONObject();
                params.put("_ch", pageNavigator.appConfig.channel);
                params.put("_build", pageNavigator.appConfig.buildNumber);
                params.put("bookid", bookId);
                params.put("parent", 0);
                params.put("skip", skip);
                params.put("limit", limit);
                String body = params.toString();
                httpClient.addHeader("_sfhash", pageNavigator.appConfig.sign(body));
                request = httpClient.post(null, pageNavigator.appConfig.apiBaseUrl + "comment_list", new StringEntity(body, "utf-8"), "text/plain", moreHandler);
            } catch (Exception e) {
                skip = previousSkip;
                loadingMore_flag = false;
                commentList.removeView(loadingMore);
                Toast.makeText(pageNavigator.activity, "请求失败\nError: -1", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Appends one row per entry in commentArray, but only while the comment list page is the
     * current page, so a reply arriving after the user has left is dropped. After a first-page
     * request the old rows are cleared first. An entry whose fields cannot be read is not added,
     * so the row count can be lower than the entry count.
     */
    final void renderComments() {
        if (pageNavigator.currentPageName().equals("PcommentList")) {
            if (reloading) {
                reset();
                reloading = false;
            }
            // An empty page ends paging at once; otherwise a page shorter than limit ends it after
            // its rows are added, e.g. 12 entries with limit 30.
            int len = commentArray.length();
            if (len == 0) {
                noMore_flag = true;
                commentList.addView(noMore);
            } else {
                for (int i = 0; i < len; i++) {
                    try {
                        JSONObject data = commentArray.getJSONObject(i);
                        int id = data.getInt("_id");

                        RelativeLayout commentRow = new RelativeLayout(pageNavigator.activity);

                        commentRow.setPadding((int) (16 * pageNavigator.displayMetrics.density), (int) (16 * pageNavigator.displayMetrics.density), (int) (16 * pageNavigator.displayMetrics.density), (int) (10 * pageNavigator.displayMetrics.density));
                        commentRow.setBackgroundResource(R.drawable.comment_bk);
                        commentRow.setClickable(true);
                        commentRow.setOnClickListener(itemClickListener);
                        // The row id is the comment _id; the click listener and
                        // incrementReplyCount find rows by it.
                        commentRow.setId(id);
                        if (Build.VERSION.SDK_INT < 14)
                            commentRow.setTag(R.id.readerImageUrl, data.getString("useravatar") + "jpg");
                        else commentRow.setTag(R.id.readerImageUrl, data.getString("useravatar"));

                        // Child order is fixed: header at 0, comment text at 1, reply count at 2,
                        // then the optional label; CommentItemClickListener and
                        // incrementReplyCount read children by these positions.
                        LinearLayout header = new LinearLayout(pageNavigator.activity);
                        RelativeLayout.LayoutParams fParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        header.setLayoutParams(fParams);
                        header.setPadding((int) (49 * pageNavigator.displayMetrics.density), 0, 0, 0);
                        header.setOrientation(LinearLayout.HORIZONTAL);
                        commentRow.addView(header);
                        TextView nickText = new TextView(pageNavigator.activity);
                        nickText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        nickText.setSingleLine(true);
                        nickText.setMaxWidth((int) (pageNavigator.displayMetrics.widthPixels * 0.6f));
                        nickText.setEllipsize(TextUtils.TruncateAt.END);
                        nickText.setTextColor(Color.parseColor("#595757"));
                        nickText.setTextSize(13);
                        nickText.setPadding(0, 0, (int) (7 * pageNavigator.displayMetrics.density), 0);
                        nickText.setText(data.getString("usernick"));
                        header.addView(nickText);
                        // A true v field adds a small icon after the nick and tags the row with
                        // readerIsImage, which the click listener passes on as a flag.
                        if (data.getBoolean("v")) {
                            ImageView v = new ImageView(pageNavigator.activity);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (10 * pageNavigator.displayMetrics.density), (int) (10 * pageNavigator.displayMetrics.density));
                            params.gravity = Gravity.CENTER_VERTICAL;
                            params.setMargins(0, 0, (int) (7 * pageNavigator.displayMetrics.density), 0);
                            v.setLayoutParams(params);
                            v.setImageResource(R.drawable.v);
                            header.addView(v);
                            commentRow.setTag(R.id.readerIsImage, true);
                        }
                        TextView dateText = new TextView(pageNavigator.activity);
                        dateText.setTextColor(Color.parseColor("#9fa0a0"));
                        dateText.setTextSize(12);
                        dateText.setSingleLine(true);
                        dateText.setText(data.getString("date"));
                        // Tag 1333 lets the click listener find the date text inside the header.
                        dateText.setTag(1333);
                        header.addView(dateText);

                        TextView commentText = new TextView(pageNavigator.activity);
                        commentText.setTextSize(14);
                        commentText.setLineSpacing(0, 1.3f);
                        commentText.setTextColor(Color.parseColor("#727171"));
                        commentText.setPadding((int) (49 * pageNavigator.displayMetrics.density), (int) (22 * pageNavigator.displayMetrics.density), 0, (int) (17 * pageNavigator.displayMetrics.density));
                        // Only these four entities are turned back into characters; others stay as
                        // sent.
                        commentText.setText(
                                data.getString("comment")
                                        .replace("&quot;", "\"")
                                        .replace("&#39;", "'")
                                        .replace("&lt;", "<")
                                        .replace("&gt;", ">")
                        );
                        commentRow.addView(commentText);

                        // The reply count sits at the row's bottom right corner.
                        RelativeLayout.LayoutParams gParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (15 * pageNavigator.displayMetrics.density));
                        gParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_BOTTOM);
                        gParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT);
                        TextView replyCountText = new TextView(pageNavigator.activity);
                        replyCountText.setLayoutParams(gParams);
                        replyCountText.setGravity(Gravity.CENTER);
                        replyCountText.setTextColor(Color.parseColor("#00b08c"));
                        replyCountText.setTextSize(11);
                        // incrementReplyCount parses this text as an integer.
                        replyCountText.setText(data.getString("count"));
                        replyCountText.setCompoundDrawablePadding((int) (5 * pageNavigator.displayMetrics.density));
                        replyCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reply_icon, 0, 0, 0);
                        commentRow.addView(replyCountText);

                        // Any rank other than -1 adds a label at the header's left, pushes the
                        // header out to 88 dp to make room for it, and tags the row with
                        // readerImageNotLoad.
                        if (data.getInt("rank") != -1) {
                            header.setPadding((int) (88 * pageNavigator.displayMetrics.density), 0, 0, 0);

                            TextView pinLabel = new TextView(pageNavigator.activity);
                            pinLabel.setPadding((int) (49 * pageNavigator.displayMetrics.density), 0, 0, 0);
                            pinLabel.setTextColor(Color.parseColor("#00b08c"));
                            pinLabel.setTextSize(13);
                            pinLabel.setText("[置顶]");
                            commentRow.addView(pinLabel);

                            commentRow.setTag(R.id.readerImageNotLoad, true);
                        }

                        commentList.addView(commentRow);
                    } catch (Exception e) {
                    }
                }
                // Runs an avatar pass now that rows exist; because of the 100 ms throttle, a pass
                // that ran just before can make this one do nothing.
                loadVisibleAvatars(commentScroll.getScrollY());
                if (len < limit) {
                    noMore_flag = true;
                    commentList.addView(noMore);
                }
            }
        }
    }

    // Picks an image slot whose row is no longer in the visible range.
    private int findHole() {
        // Returns the first slot whose row is not in visibleRows. If every slot is still in range,
        // slot 0 is taken from its row.
        for (int i = 0; i < imageView.length; i++)
            if (!isLoaded(avatarRows[i]))
                return i;
        return 0;
    }

    /**
     * Clears the list and sets the title to its fixed default text.
     */
    public void showTitle() {
        reset();
        title.setText("评论");
    }

    /**
     * Finds the row by comment id and adds one to its reply count, e.g. 4 becomes 5; if no row has
     * that id, for example after the list was cleared, nothing changes.
     */
    public void incrementReplyCount(int index) {
        RelativeLayout holder = (RelativeLayout) commentList.findViewById(index);
        if (holder != null) {
            TextView replyCountText = (TextView) holder.getChildAt(2);
            replyCountText.setText(String.valueOf(Integer.valueOf(replyCountText.getText().toString())+1));
        }
    }

    /**
     * Ignored while the navigator animates. Otherwise it builds the page if needed, switches to it
     * and requests the first page; the spinner is posted to run after layout and comes on only if
     * the reply has not already cleared isRefreshing.
     */
    public void open(long bookId) {
        if (!pageNavigator.isAnimating()) {
            this.bookId = bookId;

            init();
            pageNavigator.switchPage(pageView, "PcommentList");

            isRefreshing = true;
            srl.post(new RefreshIndicatorRunnable(this));
            previousSkip = 0;
            skip = 0;
            reloading = true;
            noMore_flag = false;
            requestFirstPage();
        }
    }

    public void openWithTitle(final String text, final long bookId) {
        // open ignores the call during an animation, and then the title is left alone too.
        if (!pageNavigator.isAnimating()) {
            open(bookId);
            // title is assigned in init, so it can only be set after open has run.
            title.setText(text);
        }
    }

    /**
     * Called on pull to refresh: scrolls to the top and requests the first page again; the old
     * rows stay until renderComments clears them.
     */
    public void refresh() {
        commentScroll.scrollTo(0, 0);
        srl.setRefreshing(true);
        reloading = true;
        noMore_flag = false;
        skip = 0;
        previousSkip = 0;
        requestFirstPage();
    }
}
