/*
 * Builds the app's index page from a JSON layout: loadData starts from a cached copy or a built-in
 * default, draws it, then asks the server for a fresh one through IndexRequestTask and
 * IndexResponseHandler. renderPage places every group header, item image and caption at absolute
 * margins inside contentLayout, scaling positions given for a 360dp wide screen to the real width.
 * indexData, groupArray and updateStamp are state shared with the response handler, which sets
 * them before calling renderPage; renderedStamp lets renderPage skip data it has already drawn.
 * The touch, click and refresh listeners each hold this object and read its fields.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexPageView {

    /**
     * Not set by the constructor: cacheStore and appConfig must be assigned before loadData or
     * renderPage run, since both dereference them.
     */
    public com.elridex.lib.DownloadManager cacheStore;
    public com.elridex.lib.Settings2 appConfig;

    /**
     * Targets the touch and click listeners call when an item, the banner or a more link is
     * tapped; these are not set by the constructor either.
     */
    public BookListPage booklistOpener;
    public BookDetailPage bookOpener;
    public PageNavigator pageController;

    Activity activity;

    /**
     * indexData holds the whole parsed reply, groupArray its "group" array and updateStamp its
     * "update" value; each caller of renderPage sets all three first.
     */
    JSONObject indexData;
    JSONArray groupArray;
    long updateStamp;

    /**
     * Stamp of the data last drawn; starting at 0 means the first renderPage draws unless the
     * data's update value is itself 0.
     */
    private long renderedStamp = 0;

    /**
     * Movement limit in pixels, 20dp times density (e.g. 60px at density 3), beyond which the
     * touch listeners stop treating a gesture as a tap.
     */
    double touchSlop;

    SwipeRefreshLayout refreshLayout;
    com.loopj.android.http.AsyncHttpClient httpClient;
    /**
     * One handler is reused for every index request, and it writes each reply back into this
     * object.
     */
    com.loopj.android.http.AsyncHttpResponseHandler responseHandler = new IndexResponseHandler(this);

    private DisplayImageOptions itemImageOptions;
    private DisplayImageOptions featureImageOptions;
    protected ImageLoader imageLoader;
    /**
     * One listener instance of each kind is shared by all views of that kind, so the listeners
     * tell targets apart through view IDs and tags.
     */
    private View.OnClickListener moreClickListener = new MoreClickListener2(this);
    private View.OnTouchListener itemTouchListener = new ItemTouchListener(this);
    private View.OnTouchListener featureTouchListener = new FeatureTouchListener(this);

    private View rootView;
    private DisplayMetrics displayMetrics;
    private Display display;
    /**
     * Screen width in dp, e.g. 1080px at density 3 gives 360; renderPage divides it by 360 to
     * scale every position.
     */
    private float screenWidthDp;

    ImageView featureImage;
    RelativeLayout contentLayout;

    public IndexPageView(Activity a, View v) {
        activity = a;
        rootView = v;
        displayMetrics = activity.getResources().getDisplayMetrics();
        display = activity.getWindowManager().getDefaultDisplay();
        screenWidthDp = display.getWidth() / displayMetrics.density;
        touchSlop = 20 * displayMetrics.density;

        imageLoader = ImageLoader.getInstance();
        // Item images get disk caching, exact scaling and corners rounded by 1dp; the banner uses
        // the same options without the rounding.
        itemImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(false).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer((int) (1 * displayMetrics.density))).build();
        featureImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(false).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build();

        httpClient = new com.loopj.android.http.AsyncHttpClient();

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.PindexSRL);
        refreshLayout.setColorSchemeColors(0xFF00B08C);
        refreshLayout.setOnRefreshListener(new RefreshListener3(this));

        featureImage = (ImageView) rootView.findViewById(R.id.pageIndexFeature);
        // Banner height keeps a 720:320 ratio with the screen width in pixels, e.g. 1080px wide
        // gives 480px tall.
        featureImage.getLayoutParams().height = (int) (((double) displayMetrics.widthPixels / 720) * 320);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.pageIndexList);
        featureImage.setOnTouchListener(featureTouchListener);

    }

    /**
     * Posts the task onto the refresh layout's message queue, so IndexRequestTask runs on the UI
     * thread after the current work and can show the spinner from there.
     */
    final void requestData() {
        refreshLayout.post(new IndexRequestTask(this));
    }

    @SuppressLint("ClickableViewAccessibility")
    final void renderPage() {
        // Nothing to do when this stamp is already drawn, so a refresh that returns unchanged data
        // does not rebuild the views.
        if (renderedStamp == updateStamp) {
            return;
        }
        // The JSON is handed to cacheStore for writing before any view is built, whether or not
        // drawing it later succeeds.
        cacheStore.writeTextFile(indexData.toString());
        contentLayout.removeAllViews();
        // A missing or malformed feature object skips the rest of the banner update, leaving
        // whatever tags the banner already had.
        try {
            imageLoader.displayImage(indexData.getJSONObject("feature").getString("img"), featureImage, featureImageOptions);
            featureImage.setTag(R.id.pageIndexFeatureID, indexData.getJSONObject("feature").getInt("_id"));
            featureImage.setTag(R.id.pageIndexFeatureType, indexData.getJSONObject("feature").getInt("type"));
        } catch (JSONException e) {
        }
        int gLen = groupArray.length();
        // Positions in the index data are laid out for a 360dp wide screen
        float scale = screenWidthDp / 360;
        for (int i = 0; i < gLen; i++) {
            // Each group has its own try, so a JSON error drops only the rest of that group and
            // the loop goes on with the next one.
            try {
                JSONObject group = groupArray.getJSONObject(i);
                // A title of "0" means the group has no header: no rule, title or more link is
                // drawn, but its items still are.
                if (!group.getString("title").equals("0")) {
                    double groupX = group.getJSONObject("pos").getDouble("x") * scale;
                    double groupY = group.getJSONObject("pos").getDouble("y") * scale;
                    View line = new View(activity);
                    // The rule spans the screen less 16dp on each side, is 0.5dp thick and sits
                    // 3dp below the group's y; e.g. a group at y=442 with scale 1 puts the rule at
                    // 445dp and the title at 460dp.
                    RelativeLayout.LayoutParams lineLayout = new RelativeLayout.LayoutParams((int) ((screenWidthDp - 32) * displayMetrics.density), (int) (displayMetrics.density * 0.5f));
                    lineLayout.setMargins((int) (16 * displayMetrics.density), (int) ((groupY + 3) * displayMetrics.density), 0, 0);
                    line.setLayoutParams(lineLayout);
                    line.setBackgroundColor(0xFFC9CACA);
                    contentLayout.addView(line);
                    double titleY = groupY + 18;
                    TextView rowTitle = new TextView(activity);
                    rowTitle.setText(group.getString("title"));
                    rowTitle.setTextColor(0xFF727171);
                    rowTitle.setTextSize(16);
                    RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    titleLayout.setMargins((int) (groupX * displayMetrics.density),
                            (int) (titleY * displayMetrics.density), 0, 0);
                    rowTitle.setLayoutParams(titleLayout);
                    contentLayout.addView(rowTitle);
                    // A non-zero "more" adds a right-aligned link whose mtype and mid tags tell
                    // MoreClickListener2 what to open.
                    if (group.getInt("more") != 0) {
                        TextView moreController = new TextView(activity);
                        moreController.setText("更多");
                        moreController.setPadding((int) (10 * displayMetrics.density),
                                (int) (10 * displayMetrics.density), (int) (10 * displayMetrics.density),
                                (int) (10 * displayMetrics.density));
                        moreController.setTextColor(0xFF00B08C);
                        moreController.setTextSize(14);
                        RelativeLayout.LayoutParams moreLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // The link's top is the title's y plus 1, less its 10dp padding, so its
                        // text lines up with the title, with 0.5 added for rounding; e.g. a title
                        // at 460dp gives 451dp.
                        moreLayout.setMargins(0, (int) ((Math.max(0.0, titleY) + 1 - 10) * displayMetrics.density + 0.5), (int) (6 * displayMetrics.density), 0);
                        moreLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 11);
                        moreController.setLayoutParams(moreLayout);
                        moreController.setClickable(true);
                        moreController.setOnClickListener(moreClickListener);
                        moreController.setTag(R.id.pageIndexMoreType, group.getString("mtype"));
                        moreController.setTag(R.id.pageIndexMoreID, group.getInt("mid"));
                        contentLayout.addView(moreController);
                    }
                }
                JSONArray rowListData = group.getJSONArray("list");
                int rowListDataLen = rowListData.length();
                for (int j = 0; j < rowListDataLen; j++) {
                    JSONObject target = rowListData.getJSONObject(j);
                    int _id = target.getInt("_id");
                    // Each item's x, y, w and h are in 360dp-screen units, turned into pixels by
                    // scale and then density.
                    double x = target.getJSONObject("pos").getDouble("x") * scale;
                    double y = target.getJSONObject("pos").getDouble("y") * scale;
                    double w = target.getJSONObject("pos").getDouble("w") * scale;
                    double h = target.getJSONObject("pos").getDouble("h") * scale;
                    ImageView item = new ImageView(activity);
                    item.setBackgroundResource(R.drawable.rounde_border_image);
                    item.setPadding((int) (0.5f * displayMetrics.density), (int) (0.5f * displayMetrics.density),
                            (int) (0.5f * displayMetrics.density), (int) (0.5f * displayMetrics.density));
                    RelativeLayout.LayoutParams itemLayout = new RelativeLayout.LayoutParams(
                            (int) (w * displayMetrics.density),
                            (int) (h * displayMetrics.density));
                    itemLayout.setMargins((int) (x * displayMetrics.density),
                            (int) (y * displayMetrics.density), 0, 0);
                    item.setLayoutParams(itemLayout);
                    item.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The view ID carries the book or list ID, which ItemTouchListener reads back;
                    // a type of 2 adds the booklist tag that makes a tap open a list.
                    item.setId(_id);
                    if (target.getInt("type") == 2) {
                        item.setTag(R.id.pageIndexBooklist, 2);
                    }
                    // Items with a url also carry it and their title as tags.
                    if (target.has("url")) {
                        item.setTag(R.id.pageIndexUrl, target.getString("url"));
                        item.setTag(R.id.pageIndexUrlTitle, target.getString("title"));
                    }
                    item.setOnTouchListener(itemTouchListener);
                    // The "!min250" suffix in image addresses is replaced by appConfig's
                    // smallImageSuffix before loading.
                    imageLoader.displayImage(target.getString("img").replace("!min250",
                            appConfig.smallImageSuffix), item, itemImageOptions);
                    contentLayout.addView(item);
                    TextView titleLabel = new TextView(activity);
                    titleLabel.setText(target.getString("title"));
                    titleLabel.setTextColor(0xFF727171);
                    titleLabel.setMaxLines(2);
                    // The caption sits 6dp below the image, is as wide as it and 40dp high, and
                    // shows at most two lines; e.g. y=16 and h=234 put it at 256dp.
                    RelativeLayout.LayoutParams titleLabelLayout = new RelativeLayout.LayoutParams(
                            (int) (w * displayMetrics.density),
                            (int) (40 * displayMetrics.density));
                    titleLabel.setTextSize(15);
                    titleLabelLayout.setMargins((int) (x * displayMetrics.density),
                            (int) ((y + h + 6) * displayMetrics.density), 0, 0);
                    titleLabel.setLayoutParams(titleLabelLayout);
                    contentLayout.addView(titleLabel);
                }
            } catch (Exception e) {

            }
        }
        // Recorded only after the loop, so the next call with the same stamp returns early.
        renderedStamp = updateStamp;
    }

    /**
     * Shows something at once, then refreshes: a readable cache file is drawn before a request
     * goes out, an unreadable one falls straight to a request, and without a cache the built-in
     * index is drawn and a request follows.
     */
    public void loadData() {
        File f = new File(cacheStore.rootPath + "ic");
        if (f.exists()) {
            try {
                InputStream inputStream = new FileInputStream(f);
                if (inputStream != null) {
                    StringBuilder fileContent = new StringBuilder();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";
                    // Lines are joined without their line breaks, which JSON parsing does not
                    // need.
                    while ((receiveString = bufferedReader.readLine()) != null) {
                        fileContent.append(receiveString);
                    }
                    inputStream.close();
                    inputStreamReader.close();
                    indexData = new JSONObject(fileContent.toString());
                    groupArray = indexData.getJSONArray("group");
                    updateStamp = indexData.getLong("update");

                    contentLayout.removeAllViews();
                    renderPage();

                    // The request is sent only after the cached copy is drawn, and its reply
                    // redraws only if its update stamp differs.
                    requestData();
                }
            } catch (Exception e) {
                requestData();
            }
        } else {
            try {
                // Built-in index shown until a cached or fresh one is available
                indexData = new JSONObject(
                        "{\"update\":1442887593431,\"feature\":{\"_id\":6,\"type\":2,\"img\":\"https://images.example/app/20150918/6.jpg\"},\"group\":[{\"more\":0,\"pos\":{\"x\":0,\"y\":0},\"title\":\"0\",\"list\":[{\"_id\":1461,\"type\":1,\"title\":\"落第骑士英雄谭\",\"img\":\"https://images.example/app/20150918/vertical1.jpg\",\"pos\":{\"x\":16,\"y\":16,\"w\":156,\"h\":234}},{\"_id\":202,\"type\":1,\"title\":\"偶像总爱被吐槽！/她喜欢被吐槽\",\"img\":\"https://images.example/app/20150918/small1.jpg\",\"pos\":{\"x\":188,\"y\":16,\"w\":156,\"h\":92}},{\"_id\":309,\"type\":1,\"title\":\"人类衰退之后\",\"img\":\"https://images.example/app/20150918/small2.jpg\",\"pos\":{\"x\":188,\"y\":157,\"w\":156,\"h\":92}},{\"_id\":1143,\"type\":1,\"title\":\"学战都市\u2027六芒星\",\"img\":\"https://images.example/app/20150918/horizontal1.jpg\",\"pos\":{\"x\":16,\"y\":310,\"w\":328,\"h\":92}}]},{\"more\":1,\"mtype\":\"speical\",\"mid\":1,\"pos\":{\"x\":16,\"y\":442},\"title\":\"专题推荐\",\"list\":[{\"_id\":2,\"type\":2,\"title\":\"勇者喜欢巨〇有什么错！\",\"img\":\"https://images.example/app/20150815/2.jpg\",\"pos\":{\"x\":16,\"y\":497,\"w\":150,\"h\":100}},{\"_id\":3,\"type\":2,\"title\":\"节操满满的轻小说世界\",\"img\":\"https://images.example/app/20150815/3.jpg\",\"pos\":{\"x\":194,\"y\":497,\"w\":150,\"h\":100}},{\"_id\":4,\"type\":2,\"title\":\"泪腺崩坏！经典暖心作品推荐\",\"img\":\"https://images.example/app/20150815/4.jpg\",\"pos\":{\"x\":16,\"y\":657,\"w\":150,\"h\":100}},{\"_id\":5,\"type\":2,\"title\":\"选择凉宫春日为女友是一种怎样的体验？\",\"img\":\"https://images.example/app/20150815/5.jpg\",\"pos\":{\"x\":194,\"y\":657,\"w\":150,\"h\":100}}]},{\"more\":1,\"mtype\":\"syscat\",\"mid\":1,\"pos\":{\"x\":16,\"y\":817},\"title\":\"最近更新\",\"list\":[{\"_id\":232,\"type\":1,\"title\":\"噬血狂袭/Strike The Blood\",\"img\":\"https://images.example//nc/image/20150921/eda010bb7552c61a261b44734a69ee7e.jpg!min250\",\"pos\":{\"x\":16,\"y\":872,\"w\":100,\"h\":150}},{\"_id\":1172,\"type\":1,\"title\":\"路人女主的养成方法/不起眼女主角培育法\",\"img\":\"https://images.example//nc/image/20150921/3e2698f0c78edb6d18cd33daa4389f26.jpg!min250\",\"pos\":{\"x\":130,\"y\":872,\"w\":100,\"h\":150}},{\"_id\":337,\"type\":1,\"title\":\"机巧少女不会受伤\",\"img\":\"https://images.example//nc/image/20150904/e821fe529acaf5b31f95295c1213417c.jpg!min250\",\"pos\":{\"x\":244,\"y\":872,\"w\":100,\"h\":150}},{\"_id\":1874,\"type\":1,\"title\":\"后宫乐园球场\",\"img\":\"https://images.example//nc/image/20150919/dbbed0c55138a4774621f1dd01f7c294.jpg!min250\",\"pos\":{\"x\":16,\"y\":1082,\"w\":100,\"h\":150}},{\"_id\":413,\"type\":1,\"title\":\"恋爱随意链接/心连\u00b7情结/心灵链环\",\"img\":\"https://images.example//nc/image/20150904/34ee28b02c94ab7c5c6aeac824e5f252.jpg!min250\",\"pos\":{\"x\":130,\"y\":1082,\"w\":100,\"h\":150}},{\"_id\":1249,\"type\":1,\"title\":\"龙娘七七七的宝藏\",\"img\":\"https://images.example//nc/image/20150911/682a40c74ad7d643ba8035ade8f8141c.jpg!min250\",\"pos\":{\"x\":244,\"y\":1082,\"w\":100,\"h\":150}}]}]}");
                groupArray = indexData.getJSONArray("group");
                updateStamp = indexData.getLong("update");

                contentLayout.removeAllViews();
                renderPage();
            } catch (Exception e) {

            }
            // Sent whether or not the built-in data parsed, so the page still fills from the
            // server if it did not.
            requestData();
        }
    }
}
