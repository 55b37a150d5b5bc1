/*
 * Shows one book's detail page and keeps its download states current. The constructor looks up the
 * views, sizes the buttons from the screen width and prepares two full-screen popups. openBook
 * saves any book already shown, switches the navigator to "Pbook" and either posts a runnable for
 * a bookshelf book or posts a signed "book" request. setBookData then stores the JSON and, 250 ms
 * after the page animation began, calls loadBookDetail to build the header, volume cards, flat
 * chapter list and recommendation grid. The download methods later find each card by its Integer
 * volume tag and change its "dd" icon and "ds" status text.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elridex.lib.MyScrollView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one book at a time. bookInfo, bookId and chapters describe the book on screen, and
 * clearPage wipes them and the views before the next book is built.
 */
public class BookDetailPage {
    /**
     * JSON for the shown book, as passed to setBookData. loadBookDetail reads "_id", "vols",
     * "osusume", "cover", "name", "nstv", "nstc", "author", "artist", "contributer" and "about",
     * and reads "publisher", "state" and "scrollX" only when present. openBook writes "scrollX"
     * and "scrollY" back into it before handing it to the navigator.
     */
    public JSONObject bookInfo;
    /**
     * First entry of the book's "cat" array, set in setBookData.
     */
    int category;
    /**
     * Set from "_id" in loadBookDetail and set to -10 by clearPage, so -10 marks the gap between
     * clearing one book and loading the next.
     */
    public long bookId = 0;
    Activity activity;
    public PageNavigator navigator;
    public com.elridex.lib.DownloadManager cacheStore;
    public com.elridex.lib.BookshelfStore favoriteStore;
    public com.elridex.lib.Settings2 settings;
    public BookListPage listPage;
    public DownloadPage downloadPage;
    public ChapterSelector reader;
    public SettingsPanel settingsPanel;
    public VolListView volList;
    public com.elridex.lib.NetworkMonitor networkMonitor;
    protected ImageLoader imageLoader;
    private DisplayImageOptions coverOptions;
    private DisplayImageOptions thumbOptions;
    MyScrollView scrollView;
    SwipeRefreshLayout refreshLayout;
    com.loopj.android.http.AsyncHttpClient httpClient;
    com.loopj.android.http.RequestHandle bookRequest;
    private com.loopj.android.http.RequestHandle commentRequest;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    private LinearLayout pageContainer;
    /**
     * Slot returned by navigator.switchPage. openBook passes it to putState when it saves the
     * previous book, and setBookData overwrites it with the index its caller gives.
     */
    private int navIndex = 0;
    DisplayMetrics metrics;
    private Display display;
    /**
     * Display width in dp (pixels divided by density). Button and grid sizes are computed in dp
     * from it and multiplied by density again when applied.
     */
    private float screenWidth;
    DecimalFormat decimalFormat;
    private LinearLayout volumeContainer;
    /**
     * 20 dp expressed in pixels, for example 40 px at density 2.
     */
    double touchSlop;
    /**
     * Pixel offset of the volume holding the last read position, computed in loadBookDetail just
     * before RestoreScrollXRunnable is posted.
     */
    int scrollTarget;
    /**
     * Number shown after "评论" on the comment button. clearPage resets it to 0 and
     * incrementCommentCount adds one.
     */
    int commentCount = 0;
    private TextView titleView;
    private TextView stateView;
    TextView aboutView;
    private TextView readButton;
    TextView favButton;
    private RelativeLayout shareButton;
    TextView sbView;
    TextView sbTitleView;
    TextView authorView;
    TextView artistView;
    TextView publisherView;
    private RelativeLayout osusumeContainer;
    TextView aboutMoreButton;
    RelativeLayout commentButton;
    HorizontalScrollView volScroll;
    private TextView osusumeMoreButton;
    private TextView volButton;
    public com.elridex.lib.SharePopup sharePopup;
    TextView networkOption;
    TextView normalOption;
    TextView titlesOption;
    /**
     * Each response handler is created once with this page and reused for every request of its
     * kind.
     */
    com.loopj.android.http.AsyncHttpResponseHandler bookCallback = new BookInfoResponseHandler(this);
    private com.loopj.android.http.AsyncHttpResponseHandler commentCallback = new CommentCountResponseHandler(this);
    private TextView cacheManageButton;
    TextView cacheAllButton;
    private TextView noticeButton;
    private TextView reportButton;
    private TextView settingButton;
    private ImageView menuButton;
    View menuCover;
    LinearLayout menuGroup;
    View nightOverlay;
    PopupWindow cacheDownPopup;
    View removeFavNightOverlay;
    PopupWindow removeFavPopup;
    /**
     * One listener dismisses both popups from their cancel text and their full-screen frame.
     */
    private View.OnClickListener dismissClickListener = new DismissPopupListener(this);
    RelativeLayout removeFavYesButton;
    public boolean volScrollTouched = false;
    /**
     * One string per volume in the form "bookId|||volId|||rankname name|||size", rebuilt in volume
     * order by loadBookDetail. clearPage clears it and sets it to null.
     */
    ArrayList<String> volumeEntries;
    /**
     * Whether the bookshelf store held this book when loadBookDetail ran. Only then are new-volume
     * ids fetched for the red dots.
     */
    boolean isFavorite = false;
    /**
     * Entries in the same "|||" form as volumeEntries, consumed by markVolumesDownloading.
     * clearPage nulls it, so it has to be assigned again before that method runs for a new book.
     */
    ArrayList<String> downloadQueue;
    /**
     * True from openBook until loadBookDetail starts building the page.
     */
    boolean isLoadingBook = false;
    /**
     * Filled by updateReadButton from getLastReadProgress. Index 0 is compared with volume ids,
     * and -1 there means no progress. Index 3 is passed to getProgressName.
     */
    public long[] readPosition;
    /**
     * Shared by every volume's download icon and by the cache-all menu entry.
     */
    private View.OnClickListener volDownClick = new CacheMenuClickListener(this);
    /**
     * Volume id as text whose earlier download is removed before it is queued again.
     * markVolumesDownloading resets it to "" at the first match.
     */
    String pendingVolKey = "";
    /**
     * Attached to a volume's status text once that text is shown.
     */
    private View.OnClickListener retryClick = new RetryItemClickListener(this);
    private View.OnClickListener volCardClick = new ChapterClickListener(this);
    /**
     * Book cover URL from "cover". It is also passed to the history entry, the share image and
     * each queued download.
     */
    public String coverUrl = "";
    private View.OnTouchListener osusumeTouch = new PressFeedbackTouchListener(this);
    /**
     * Flat list of every chapter across all volumes, in volume then chapter order. Each chapter
     * object in bookInfo gets an "_index" into it, and each volume card's id is the index of that
     * volume's first chapter here.
     */
    public JSONArray chapters;
    public boolean active = false;

    /**
     * Requires the activity's layout to already contain every book page view, since each
     * findViewById result is used directly.
     */
    @SuppressLint({ "InflateParams", "InlinedApi", "NewApi" })
    public BookDetailPage(Activity activity, com.elridex.lib.Settings2 settings) {
        this.settings = settings;
        this.activity = activity;
        this.metrics = this.activity.getResources().getDisplayMetrics();
        this.display = this.activity.getWindowManager().getDefaultDisplay();
        // getWidth returns pixels, so dividing by density gives dp. For example, 1080 px at
        // density 3 gives 360.
        this.screenWidth = this.display.getWidth() / this.metrics.density;
        this.touchSlop = 20 * this.metrics.density;
        this.decimalFormat = new DecimalFormat("0.00");
        this.imageLoader = ImageLoader.getInstance();
        // Network covers are cached on disk but not in memory, scaled exactly, and drawn with 1 dp
        // rounded corners.
        coverOptions = new DisplayImageOptions.Builder()
        .cacheOnDisk(true)
        .cacheInMemory(false)
        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
        .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer((int) (1 * this.metrics.density)))
        .build();
        // Used for covers already stored as local files, so they get no disk cache.
        thumbOptions = new DisplayImageOptions.Builder()
        .cacheOnDisk(false)
        .cacheInMemory(false)
        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
        .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer((int) (1 * this.metrics.density)))
        .build();
        // One client serves every request of this page. The "_sfhash" header is set on it just
        // before each post, so it matches the body being sent.
        this.httpClient = new com.loopj.android.http.AsyncHttpClient();
        this.scrollView = (MyScrollView) activity.findViewById(R.id.bookHH);
        this.refreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.PbookSRL);
        this.refreshLayout.setColorSchemeColors(Color.parseColor("#00b08c"));
        this.pageContainer = (LinearLayout) activity.findViewById(R.id.Pbook);
        this.menuGroup = (LinearLayout) activity.findViewById(R.id.bookMenuGroup);
        this.menuCover = activity.findViewById(R.id.bookPopupMenuCover);
        this.menuButton = (ImageView) activity.findViewById(R.id.bookMenuBu);
        this.menuButton.setOnClickListener(new ShowToolbarClickListener(this));
        this.menuCover.setOnClickListener(new HideToolbarClickListener(this));
        this.cacheManageButton = (TextView) activity.findViewById(R.id.bookMenuCacheManage);
        this.cacheManageButton.setOnClickListener(new HidePopupListener(this));
        this.cacheAllButton = (TextView) activity.findViewById(R.id.bookMenuCacheAll);
        this.cacheAllButton.setOnClickListener(volDownClick);
        // The cache-all menu entry reuses the per-volume download listener. Its name tag is fixed
        // here, and its size tag is set in setBookData from the book's "size".
        this.cacheAllButton.setTag(R.id.pageBookDownName, "全本");
        this.noticeButton = (TextView) activity.findViewById(R.id.bookMenuNotice);
        this.noticeButton.setOnClickListener(new ClearHistoryListener(this));
        this.reportButton = (TextView) activity.findViewById(R.id.bookMenuReport);
        this.reportButton.setOnClickListener(new ResetListener(this));
        this.settingButton = (TextView) activity.findViewById(R.id.bookMenuSetting);
        this.settingButton.setOnClickListener(new RefreshListener4(this));
        this.shareButton = (RelativeLayout) activity.findViewById(R.id.bookShare);
        this.shareButton.setOnClickListener(new ShowImageListener(this));
        this.commentButton = (RelativeLayout) activity.findViewById(R.id.bookComment);
        this.commentButton.setOnClickListener(new ShowDialogClickListener(this));
        this.favButton = (TextView) activity.findViewById(R.id.bookFavBu);
        this.favButton.setOnClickListener(new CollectClickListener(this));
        this.readButton = (TextView) activity.findViewById(R.id.bookReadBu);
        this.readButton.setOnClickListener(new ChapterJumpClickListener(this));
        this.volumeContainer = (LinearLayout) activity.findViewById(R.id.bookVolList);
        this.titleView = (TextView) activity.findViewById(R.id.bookTitle);
        this.sbView = (TextView) activity.findViewById(R.id.bookSB);
        this.sbTitleView = (TextView) activity.findViewById(R.id.bookSBTitle);
        // setAlpha needs API 11 or newer. Older devices hide the small title instead of fading it
        // while scrolling.
        if (Build.VERSION.SDK_INT > 10) {
            this.sbTitleView.setAlpha(0);
            this.scrollView.setOnScrollListener(new ScrollAlphaListener(this));
        } else {
            this.sbTitleView.setVisibility(View.GONE);
        }
        this.authorView = (TextView) activity.findViewById(R.id.bookAuthor);
        this.authorView.setOnClickListener(new TopSearchClickListener(this));
        this.artistView = (TextView) activity.findViewById(R.id.bookArtist);
        this.artistView.setOnClickListener(new MiddleSearchClickListener(this));
        this.publisherView = (TextView) activity.findViewById(R.id.bookPublisher);
        this.publisherView.setOnClickListener(new BottomSearchClickListener(this));
        this.stateView = (TextView) activity.findViewById(R.id.bookState);
        this.aboutView = (TextView) activity.findViewById(R.id.bookAbout);
        this.aboutView.setClickable(true);
        this.aboutView.setOnClickListener(new ShowDescriptionClickListener(this));
        this.osusumeContainer = (RelativeLayout) activity.findViewById(R.id.bookOs);
        this.aboutMoreButton = (TextView) activity.findViewById(R.id.bookAboutMore);
        this.volScroll = (HorizontalScrollView) activity.findViewById(R.id.bookVolScroll);
        this.osusumeMoreButton = (TextView) activity.findViewById(R.id.bookOsusumeMore);
        this.osusumeMoreButton.setOnClickListener(new CategoryClickListener(this));
        this.volButton = (TextView) activity.findViewById(R.id.bookVolBu);
        this.volButton.setOnClickListener(new RefreshClickListener(this));
        this.volScroll.setOnTouchListener(new TouchStateListener(this));
        // Two buttons per row: the screen width minus 32 dp of padding and a 15 dp gap, halved.
        // For example, 360 dp gives (360-32-15)/2 = 156.5 dp, multiplied by density and cast to
        // int.
        float buttonWidth = (this.screenWidth - 32 - 15) / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (buttonWidth * this.metrics.density), (int) (40 * this.metrics.density));
        this.favButton.setLayoutParams(params);
        this.shareButton.setLayoutParams(params);
        // A second params object gives only the right-hand buttons the 15 dp left margin; sharing
        // one object would shift the left buttons too.
        params = new LinearLayout.LayoutParams((int) (buttonWidth * this.metrics.density), (int) (40 * this.metrics.density));
        params.setMargins((int) (15 * this.metrics.density), 0, 0, 0);
        this.readButton.setLayoutParams(params);
        this.commentButton.setLayoutParams(params);
        this.aboutMoreButton.setOnClickListener(new ExpandAllClickListener(this));

        this.activity.getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent because the view becomes a PopupWindow's content.
        View view = inflater.inflate(R.layout.book_cache_down_popup, null);
        ((TextView) view.findViewById(R.id.bookCacheDownPopupCancel)).setOnClickListener(dismissClickListener);
        ((TextView) view.findViewById(R.id.bookCacheDownPopupOk)).setOnClickListener(new DismissPopupClickListener(this));
        ((FrameLayout) view.findViewById(R.id.bookCacheDownPopup)).setOnClickListener(dismissClickListener);
        this.networkOption = (TextView) view.findViewById(R.id.bookCachDownPopupNetwork);
        this.normalOption = (TextView) view.findViewById(R.id.bookCachDownPopupNormal);
        this.titlesOption = (TextView) view.findViewById(R.id.bookCachDownPopupTitles);
        // Each popup layout has its own view with id globalNight, so each popup keeps a separate
        // field for it.
        this.nightOverlay = view.findViewById(R.id.globalNight);
        this.cacheDownPopup = new PopupWindow(this.activity);
        // Both popups cover the whole window; the inflated frame catches taps outside the dialog
        // and dismisses it.
        this.cacheDownPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.cacheDownPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.cacheDownPopup.setContentView(view);
        this.cacheDownPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.cacheDownPopup.setOnDismissListener(new PopupDismissListener(this));

        this.activity.getLayoutInflater();
        inflater = LayoutInflater.from(activity);
        view = inflater.inflate(R.layout.remove_fav_popup, null);
        ((TextView) view.findViewById(R.id.bookRemoveFavCancel)).setOnClickListener(dismissClickListener);
        ((TextView) view.findViewById(R.id.bookRemoveFavOk)).setOnClickListener(new FavoriteClickListener(this));
        ((FrameLayout) view.findViewById(R.id.bookRemoveFavPopup)).setOnClickListener(dismissClickListener);
        this.removeFavNightOverlay = view.findViewById(R.id.globalNight);
        this.removeFavYesButton = (RelativeLayout) view.findViewById(R.id.bookRemoveFavYes);
        this.removeFavYesButton.setOnClickListener(new ToggleCheckboxClickListener(this));
        this.removeFavPopup = new PopupWindow(this.activity);
        this.removeFavPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.removeFavPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.removeFavPopup.setContentView(view);
        this.removeFavPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.removeFavPopup.setOnDismissListener(new MenuPopupDismissListener(this));
    }

    /**
     * Queues each downloadQueue entry and switches its card to "下载中". If the favourite button
     * still reads "收藏", it is clicked first. The book's index is saved once before the loop. Any
     * exception, such as an entry with no matching card, ends the loop, and the remaining entries
     * are not processed.
     */
    final void markVolumesDownloading() {
        if (this.favButton.getText().equals("收藏")) {
            this.favButton.performClick();
        }
        int length = this.downloadQueue.size();
        this.cacheStore.saveBookIndex(this.bookInfo.toString(), this.bookId);
        for (int i = 0; i < length; i++) {
            try {
                // entries are "bookId|||volId|||name|||size"
                String[] r = this.downloadQueue.get(i).split("\\|\\|\\|");
                // For the first matching entry, the pending volume's old record and files are
                // removed so that it is downloaded again, and the key is reset to "".
                if (this.pendingVolKey.equals(r[1])) {
                    this.cacheStore.removeVolumeFiles(this.bookId + "", this.pendingVolKey);
                    this.pendingVolKey = "";
                }
                // Cards are tagged with the Integer volume id, so r[1] is parsed to an Integer to
                // match. "dd" and "ds" then find the download icon and the status text inside the
                // card.
                RelativeLayout l = (RelativeLayout) this.volumeContainer.findViewWithTag(Integer.valueOf(r[1]));
                ((ImageView) l.findViewWithTag("dd")).setVisibility(View.GONE);
                TextView s = ((TextView) l.findViewWithTag("ds"));
                s.setText("下载中");
                s.setTextColor(Color.parseColor("#00b08c"));
                s.setVisibility(View.VISIBLE);
                s.setOnClickListener(retryClick);
                // A missing "name" only skips queueing this entry; its card has already been
                // switched.
                try {this.cacheStore.addDownload(this.downloadQueue.get(i), this.bookInfo.getString("name"), this.coverUrl);} catch (JSONException e) {}
            } catch (Exception e) {break;}
        }
    }
    /**
     * Builds the whole page from bookInfo, but only while "Pbook" is still the navigator's current
     * page, so a delayed call after the user has left does nothing. Order: ids and share text,
     * comment-count request, favourite button, read button, one card per volume with its download
     * state and chapters, horizontal scroll, header text, recommendation grid, then the vertical
     * scroll restore.
     */
    @SuppressLint("ClickableViewAccessibility")
    final void loadBookDetail() {
        if (!this.navigator.currentPageName().equals("Pbook")) {
            return;
        }
        this.isLoadingBook = false;
        this.refreshLayout.setRefreshing(false);
        // Pull-to-refresh stays off while a book is shown; clearPage enables it again.
        this.refreshLayout.setEnabled(false);
        JSONArray vols = new JSONArray();
        JSONArray os = new JSONArray();
        // A missing key here skips the rest of this block, leaving the history entry and share
        // text unset and keeping any earlier bookId or coverUrl.
        try {
            this.bookId = this.bookInfo.getInt("_id");
            vols = this.bookInfo.getJSONArray("vols");
            os = this.bookInfo.getJSONArray("osusume");
            this.coverUrl = this.bookInfo.getString("cover");
            this.navigator.historyStore.addPage(this.bookId, this.coverUrl, this.bookInfo.getString("name"), this.bookInfo.getString("nstv"), this.bookInfo.getString("nstc"));
            // The share fields on settings are overwritten for each book, built from the same
            // name, id, author and artist.
            this.settings.shareTitle = this.bookInfo.getString("name");
            this.settings.shareContent = "SB:" + this.bookId + ",作者:" + this.bookInfo.getString("author") + ",插画:" + this.bookInfo.getString("artist");
            this.settings.shareUrl = "http://www.novel-site.example/share/" + this.bookId + ".html";
            this.settings.weiboText = "来自#示例书屋#的轻小说『" + this.settings.shareTitle + "』 一起来读读吧~ " + this.settings.shareUrl + " [SB：" + this.bookId + "，作者：" + this.bookInfo.getString("author") + "，插画：" + this.bookInfo.getString("artist") + "]";
            this.settings.copyText = "来自#示例书屋#的轻小说『" + this.settings.shareTitle + "』" + this.settings.shareUrl + " [SB:" + this.bookId + ", 作者: " + this.bookInfo.getString("author") + "]";
            this.settings.shareImageUrl = this.coverUrl;
        } catch (JSONException e) {}

        try {
            // The body is hand-built JSON, for example {"bookid":123} for book 123. This exact
            // string is both signed and sent, so the two must stay identical.
            String p = "{\"bookid\":" + this.bookId + "}";
            // request body is signed through the "_sfhash" header
            this.httpClient.addHeader("_sfhash", this.settings.sign(p));
            // The handle is kept so clearPage can cancel the request when another book is opened
            // first.
            this.commentRequest = this.httpClient.post(null, this.settings.apiBaseUrl + "comment_count", new StringEntity(p, "utf-8"), "text/plain", this.commentCallback);
        } catch (UnsupportedEncodingException e) {}

        // findBookIndex returns -1 for a book not on the bookshelf. The "收藏" label set here is
        // what markVolumesDownloading checks before clicking the button.
        if (this.favoriteStore.findBookIndex(this.bookId) == -1) {
            this.favButton.setBackgroundResource(R.drawable.favbu);
            this.favButton.setTextColor(Color.parseColor("#40b376"));
            this.favButton.setText("收藏");
            this.isFavorite = false;
        } else {
            this.favButton.setBackgroundResource(R.drawable.bu_disable);
            this.favButton.setTextColor(Color.parseColor("#9fa0a0"));
            this.favButton.setText("已收藏");
            this.isFavorite = true;
        }

        // Runs after bookId is set, because it loads readPosition for that id and the volume loop
        // below reads it.
        updateReadButton();
        this.scrollView.setVisibility(View.VISIBLE);

        this.chapters = new JSONArray();
        this.volumeEntries = new ArrayList<String>();
        int length = vols.length();
       // Stays empty unless the book is a favourite, so other books never get red dots.
       ArrayList<Long> newVolIds = new ArrayList<Long>();

        if (this.isFavorite) {
            newVolIds = this.favoriteStore.getNarrIds(this.bookId);
        }
        // Index of the volume whose id equals readPosition[0], or -1 if none does.
        int readVolIndex = -1;
        for (int i = 0; i < length; i++) {
            try {
                JSONObject vol = vols.getJSONObject(i);
                int vid = vol.getInt("_id");
                if (this.readPosition[0] != -1 && vid == this.readPosition[0]) {
                    readVolIndex = i;
                }
                // For example, book 7, volume 42 with rankname "Vol.1", name "Start" and size 1000
                // gives "7|||42|||Vol.1 Start|||1000".
                this.volumeEntries.add(this.bookId + "|||" + vid + "|||" + vol.getString("rankname") + " " + vol.getString("name") + "|||" + vol.getLong("size"));
                RelativeLayout ly = new RelativeLayout(this.activity);
                ly.setBackgroundResource(R.drawable.book_cover_bk_n);
                // Cards are 250x150 dp. The first card gets 16 dp on the left and later cards 25
                // dp; the last card also gets 16 dp on the right, so a single volume gets 16 dp on
                // both sides.
                LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams((int) (250 * this.metrics.density), (int) (150 * this.metrics.density));
                if (i == 0) {
                    params0.setMargins((int)(16 * this.metrics.density), 0, i == length - 1 ? (int)(16 * this.metrics.density) : 0, 0);
                } else if (i == length - 1) {
                    params0.setMargins((int)(25 * this.metrics.density), 0, (int)(16 * this.metrics.density), 0);                
                }else {
                    params0.setMargins((int)(25 * this.metrics.density), 0, 0, 0);                
                }
                ly.setLayoutParams(params0);
                ly.setClickable(true);
                // The id is the chapter count before this volume's chapters are added, which is
                // the index of its first chapter. The tag is the Integer volume id that the other
                // methods search by.
                ly.setId(this.chapters.length());
                ly.setTag(vid);
                ly.setOnClickListener(this.volCardClick);

                ImageView cover = new ImageView(this.activity);
                cover.setBackgroundResource(R.drawable.rounde_border_image);
                cover.setPadding((int)(0.5 * this.metrics.density), (int)(0.5 * this.metrics.density), (int)(0.5 * this.metrics.density), (int)(0.5 * this.metrics.density));
                cover.setLayoutParams(new RelativeLayout.LayoutParams((int) (100 * this.metrics.density),  (int) (150 * this.metrics.density)));
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A cover saved with the download is shown from file. Otherwise the URL's
                // "!min250" part is replaced by the configured small-image suffix.
                File coverF = new File(this.cacheStore.rootPath + this.bookId + "/cover_" + vid + ".jpg");
                if (coverF.exists()) {
                    this.imageLoader.displayImage("file://" + coverF.getPath(), cover, this.thumbOptions);
                } else {
                    this.imageLoader.displayImage(vol.getString("cover").replace("!min250", this.settings.smallImageSuffix), cover, coverOptions);
                }
                ly.addView(cover);

                TextView rankName = new TextView(this.activity);
                rankName.setText(vol.getString("rankname"));
                rankName.setTextColor(Color.parseColor("#727171"));
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins((int)(113 * this.metrics.density), (int)(15 * this.metrics.density), 0, 0);
                rankName.setTextSize(12);
                rankName.setLayoutParams(params2);
                ly.addView(rankName);

                TextView volName = new TextView(this.activity);
                volName.setText(vol.getString("name"));
                volName.setMaxLines(2);
                volName.setTextColor(Color.parseColor("#727171"));
                params2 = new RelativeLayout.LayoutParams((int) (130 * this.metrics.density), RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins((int)(113 * this.metrics.density), (int)(38 * this.metrics.density), 0, 0);
                volName.setTextSize(16);
                volName.setLayoutParams(params2);
                ly.addView(volName);

                // newVolIds holds Long values, so vid is cast to long first. Passing a plain
                // int would box it to an Integer, which never equals a Long, and no red dot would
                // ever show.
                if (newVolIds.indexOf((long) vid) != -1) {
                    ImageView reddot = new ImageView(this.activity);
                    // The "newvol" tag lets clearNewMark find and remove this dot.
                    reddot.setTag("newvol");
                    reddot.setImageResource(R.drawable.reddot);
                    params2 = new RelativeLayout.LayoutParams((int) (25 * this.metrics.density), (int) (25 * this.metrics.density));
                    params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT);
                    reddot.setLayoutParams(params2);
                    ly.addView(reddot);
                }

                TextView postLabel = new TextView(this.activity);
                postLabel.setText("投递");
                postLabel.setTextColor(Color.parseColor("#b5b5b6"));
                params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins((int)(113 * this.metrics.density), (int)(84 * this.metrics.density), 0, 0);
                postLabel.setTextSize(12);
                postLabel.setLayoutParams(params2);
                ly.addView(postLabel);
                            
                TextView contributer = new TextView(this.activity);
                contributer.setText(this.bookInfo.getString("contributer"));
                contributer.setMaxLines(1);
                contributer.setTextColor(Color.parseColor("#00b08c"));
                params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins((int)(140 * this.metrics.density), (int)(84 * this.metrics.density), 0, 0);
                contributer.setTextSize(12);
                contributer.setLayoutParams(params2);
                ly.addView(contributer);
                
                TextView pubDate = new TextView(this.activity);
                pubDate.setText(vol.getString("pubdate"));
                pubDate.setTextColor(Color.parseColor("#b5b5b6"));
                params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins((int)(113 * this.metrics.density), (int)(109 * this.metrics.density), 0, 0);
                pubDate.setTextSize(12);
                pubDate.setLayoutParams(params2);
                ly.addView(pubDate);

                ImageView downBu = new ImageView(this.activity);
                params2 = new RelativeLayout.LayoutParams((int) (40 * this.metrics.density), (int) (37.5 * this.metrics.density));
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_BOTTOM);
                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT);
                downBu.setLayoutParams(params2);
                downBu.setImageResource(R.drawable.vol_down);
                downBu.setClickable(true);
                // setTag(Object) and the keyed setTag calls use separate slots. "dd" stays
                // findable by findViewWithTag, while the name, size and id travel with the icon
                // for the click listener.
                downBu.setTag("dd");
                downBu.setTag(R.id.pageBookDownName, vol.getString("rankname") + " " + vol.getString("name"));
                downBu.setTag(R.id.pageBookDownSize, vol.getLong("size"));
                downBu.setTag(R.id.pageBookDownId, vid);
                ly.addView(downBu);
                downBu.setOnClickListener(volDownClick);

                TextView downState = new TextView(this.activity);
                // The status text's id is the volume id, and its "ds" tag is how the other methods
                // find it inside the card.
                downState.setId(vid);
                downState.setTag("ds");
                downState.setMaxLines(1);
                downState.setTextColor(Color.parseColor("#00b08c"));
                downState.setPadding(0, 0, (int) (10 * this.metrics.density), (int) (8 * this.metrics.density));
                params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_BOTTOM);
                downState.setTextSize(11);
                downState.setLayoutParams(params2);
                ly.addView(downState);

                // Chapter-to-file map from the volume's cached index. It is null when there is no
                // download record for the book, or when the file is missing or unreadable.
                JSONObject savedData = null;
                // downloadData is keyed by book id text and holds a "vols" object keyed by volume
                // id text. Each record's "status" from 0 to 3 picks the label and colour, and only
                // 0 uses red.
                if (this.cacheStore.downloadData.has(this.bookId + "")) {
                    if (this.cacheStore.downloadData.getJSONObject(this.bookId + "").getJSONObject("vols").has(vid + "")) {
                        JSONObject record = this.cacheStore.downloadData.getJSONObject(this.bookId + "").getJSONObject("vols").getJSONObject(vid + "");
                        // A recorded volume swaps the download icon for its status text.
                        downBu.setVisibility(View.GONE);
                        downState.setVisibility(View.VISIBLE);
                        downState.setOnClickListener(retryClick);
                        int status = record.getInt("status");
                        if (status == 0) {
                            downState.setText("失败，点击重下");
                            downState.setTextColor(Color.parseColor("#ff0000"));
                        } else if (status == 1) {
                            downState.setText("处理中");
                            downState.setTextColor(Color.parseColor("#00b08c"));
                            // With status 1 and "ready" equal to 1, the volume folder decides. If
                            // it exists, the card shows "已缓存". If not, the record and files are
                            // removed and the download icon returns.
                            if (record.getInt("ready") == 1) {
                                File volF = new File(this.cacheStore.rootPath + this.bookId + "/" + vid + "/");
                                if (volF.exists()) {
                                    downState.setText("已缓存");
                                    downState.setTextColor(Color.parseColor("#00b08c"));
                                } else {
                                    this.cacheStore.removeVolumeFiles(this.bookId + "", vid + "");
                                    downBu.setVisibility(View.VISIBLE);
                                    downState.setVisibility(View.GONE);
                                }
                            }
                        } else if (status == 2) {
                            downState.setText("下载中");
                            downState.setTextColor(Color.parseColor("#00b08c"));
                        } else if (status == 3) {
                            downState.setText("等待中");
                            downState.setTextColor(Color.parseColor("#00b08c"));
                        }
                    }

                    // cached volume index: chapter id -> text file
                    File volIndexFile = new File(this.cacheStore.rootPath + this.bookId + "/" + vid + "/" + this.settings.md5(vid + "" + this.bookId));
                    // The index file is only checked when downloadData has this book. It is read
                    // line by line and joined without newlines before parsing, and any read or
                    // parse error leaves savedData null.
                    if (volIndexFile.exists() && volIndexFile.isFile()) {
                        try {
                            InputStream inputStream = new FileInputStream(volIndexFile);
                            if (inputStream != null) {
                                StringBuilder buffer = new StringBuilder();
                                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                                String l;
                                while ((l = bufferedReader.readLine()) != null) {
                                    buffer.append(l);
                                }
                                inputStream.close();
                                inputStreamReader.close();
                                savedData = new JSONObject(buffer.toString());
                            }
                        } catch (Exception e) {}
                    }                    
                }

                // The card is added before the chapter loop. A JSON error in a chapter therefore
                // keeps the card but skips that volume's remaining chapters and the update label.
                this.volumeContainer.addView(ly);
                int chapCount = vol.getJSONArray("chaps").length();
                int newChapCount = 0;
                // Each entry carries book, volume and chapter fields plus "textfile". "textfile"
                // stays "0" unless the saved index names a file for that chapter id.
                for (int c = 0; c < chapCount; c++) {
                    JSONObject entry = new JSONObject();
                    entry.put("bookid", this.bookId);
                    entry.put("volid", vid);
                    entry.put("volrank", vol.getString("rank"));
                    entry.put("volrankname", vol.getString("rankname"));
                    entry.put("progressname", vol.getString("progressname"));
                    entry.put("chapid", vol.getJSONArray("chaps").getJSONObject(c).getInt("_id"));
                    entry.put("chaprank", vol.getJSONArray("chaps").getJSONObject(c).getString("rank"));
                    entry.put("chapname", vol.getJSONArray("chaps").getJSONObject(c).getString("name"));
                    entry.put("update", vol.getJSONArray("chaps").getJSONObject(c).getLong("update"));
                    entry.put("textfile", "0");
                    if (savedData != null) {
                        if (savedData.has(vol.getJSONArray("chaps").getJSONObject(c).getInt("_id") + "")) {
                            entry.put("textfile", savedData.getString(vol.getJSONArray("chaps").getJSONObject(c).getInt("_id") + ""));
                        } else {
                            // Counted only when a saved index exists: a chapter id missing from it
                            // marks a chapter added after the volume was cached.
                            newChapCount++;
                        }
                    }
                    this.chapters.put(entry);
                    // The chapter object in bookInfo gets its position in chapters. For example,
                    // after a two-chapter first volume, the third chapter of the second volume
                    // gets _index 4.
                    vol.getJSONArray("chaps").getJSONObject(c).put("_index", this.chapters.length() - 1);
                }
                // Overrides any download label set above; the status text's visibility is left as
                // it was.
                if (newChapCount > 0) {
                    downState.setText("有更新，点此重新缓存");
                    downState.setTextColor(Color.parseColor("#ffa61f"));
                }
            } catch (Exception e) {}
        }

        if (readVolIndex != -1) {
            // Each card takes 250 dp plus a 25 dp gap, so volume n starts near 275*n dp, less 16
            // dp. For example, index 2 at density 2 gives (550-16)*2 = 1068 px.
            this.scrollTarget = (int) ((275 * readVolIndex - 16) * this.metrics.density);
            this.volumeContainer.post(new RestoreScrollXRunnable(this));
        } else if (this.bookInfo.has("scrollX")) {
            this.volumeContainer.post(new ScrollToSavedXRunnable(this));
        }

        try {
            this.titleView.setText(this.bookInfo.getString("name"));
            this.sbView.setText("sb" + this.bookId);
            this.sbTitleView.setText(this.bookInfo.getString("name"));
            this.authorView.setText(this.bookInfo.getString("author"));
            this.artistView.setText(this.bookInfo.getString("artist"));
            // The publisher and state rows show only when bookInfo has the key; otherwise the
            // parent row is hidden.
            if (this.bookInfo.has("publisher")) {
                this.publisherView.setText(this.bookInfo.getString("publisher"));
                ((LinearLayout)this.publisherView.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout)this.publisherView.getParent()).setVisibility(View.GONE);
            }
            if (this.bookInfo.has("state")) {
                this.stateView.setTextColor(Color.parseColor("#00b08c"));
                // States 0 and 1 have their own labels, and any other number shows "未知" in grey.
                // State 1 keeps the colour set just before the switch.
                switch (this.bookInfo.getInt("state")) {
                case 0:
                    this.stateView.setTextColor(Color.parseColor("#FF8C00"));
                    this.stateView.setText("完结");
                    break;
                case 1:
                    this.stateView.setText("连载");
                    break;
                default:
                    this.stateView.setTextColor(Color.parseColor("#999999"));
                    this.stateView.setText("未知");
                    break;
                }
                ((LinearLayout)this.stateView.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout)this.stateView.getParent()).setVisibility(View.GONE);
            }

            // An empty "about" shows "无" and hides the expand button; clearPage makes the button
            // visible again.
            if (this.bookInfo.getString("about").equals("")) {
                this.aboutView.setText("无");
                this.aboutMoreButton.setVisibility(View.GONE);
            } else {
                this.aboutView.setText(this.bookInfo.getString("about"));
            }
        } catch (Exception e) {}
        int numOs = os.length();
        // Three columns across the width, minus 32 dp of padding and two 14 dp gaps, with height
        // at a 2:3 width-to-height ratio. For example, 360 dp gives 100 dp wide and about 150 dp
        // tall.
        double osWidth = (this.screenWidth - 32 - 14 * 2) / 3;
        double osHeight = osWidth / 0.6666600108146667;
        // With no recommendations the section is hidden and the method returns here, so the
        // vertical scroll restore at the end is not posted.
        if (numOs == 0) {
            ((View) this.osusumeMoreButton.getParent()).setVisibility(View.GONE);
            return;
        } else {
            ((View) this.osusumeMoreButton.getParent()).setVisibility(View.VISIBLE);
            double posX = 16;
            double posY = 0;
            int posCol = 1;
            // posCol goes 1, 2, 3 for the three columns. When it reaches 4, the else branch sends
            // that item back to column 1, and posCol continues from 2.
            for (int i1 = 0; i1 < numOs; i1++) {
                try {
                    JSONObject osBook = os.getJSONObject(i1);
                    int osId = osBook.getInt("_id");
                    // three covers per row
                    if (posCol == 1) {posX = 16;}
                    else if (posCol == 2) {posX = 16 + osWidth + 14;}
                    else if (posCol == 3) {posX = osWidth * 2 + 16 + 14 * 2;}
                    else {posCol = 1; posX = 16;}
                    posCol++;
                    // Row from the item's position: items 0-2 are row 0 and items 3-5 row 1. Each
                    // row takes the cover height plus 68 dp for the caption, for example 218 dp
                    // with 150 dp covers.
                    posY = (Math.ceil((i1 + 1) / 3F) - 1) * (68 + osHeight);
                    ImageView osCover = new ImageView(this.activity);
                    osCover.setBackgroundResource(R.drawable.rounde_border_image);
                    osCover.setPadding((int)(0.5 * this.metrics.density), (int)(0.5 * this.metrics.density), (int)(0.5 * this.metrics.density), (int)(0.5 * this.metrics.density));
                    // The cover's id is the recommended book's id, and every cover shares one
                    // touch listener.
                    osCover.setId(osId);
                    RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams((int) (osWidth * this.metrics.density), (int) (osHeight * this.metrics.density));
                    params5.setMargins((int) (posX * this.metrics.density), (int) (posY * this.metrics.density), 0, 0);
                    osCover.setLayoutParams(params5);
                    osCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    osCover.setOnTouchListener(this.osusumeTouch);
                    this.imageLoader.displayImage(osBook.getString("cover").replace("!min250", this.settings.smallImageSuffix), osCover, coverOptions);
                    this.osusumeContainer.addView(osCover);

                    LinearLayout osCaption = new LinearLayout(this.activity);            
                    osCaption.setOrientation(LinearLayout.VERTICAL);
                    RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams((int) (osWidth * this.metrics.density), RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The caption sits 5 dp below the cover, inside the 68 dp reserved for each
                    // row.
                    params6.setMargins((int) (posX * this.metrics.density), (int) ((posY + osHeight + 5) * this.metrics.density), 0, 0);
                    osCaption.setLayoutParams(params6);
                    this.osusumeContainer.addView(osCaption);
                    TextView osName = new TextView(this.activity);
                    osName.setMaxLines(2);
                    osName.setText(osBook.getString("name"));
                    osName.setTextColor(Color.parseColor("#727171"));
                    RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams((int) (osWidth * this.metrics.density), RelativeLayout.LayoutParams.WRAP_CONTENT);
                    osName.setTextSize(14);
                    osName.setLayoutParams(p1);
                    osCaption.addView(osName);
                    TextView osLatest = new TextView(this.activity);
                    osLatest.setMaxLines(1);
                    osLatest.setText(osBook.getString("nstv") + "-" + osBook.getString("nstc"));
                    osLatest.setTextColor(Color.parseColor("#9FA0A0"));
                    osLatest.setTextSize(11);
                    p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    osLatest.setLayoutParams(p1);
                    osCaption.addView(osLatest);
                } catch (Exception e) {}
            }
        }
        // Posted so the vertical scroll runs only after the views added above.
        this.scrollView.post(new RestoreScrollYRunnable(this));
    }
    /**
     * Switches one card to "下载中", as markVolumesDownloading does per entry, but without queueing
     * or attaching the retry listener. A missing card is ignored.
     */
    public void setVolumeDownloading(int vid) {
        try {
            RelativeLayout l = (RelativeLayout) this.volumeContainer.findViewWithTag(vid);
            ((ImageView) l.findViewWithTag("dd")).setVisibility(View.GONE);
            TextView s = ((TextView) l.findViewWithTag("ds"));
            s.setText("下载中");
            s.setTextColor(Color.parseColor("#00b08c"));
            s.setVisibility(View.VISIBLE);
        } catch (Exception e) {}
    }
    /**
     * Sets a card's label from a status code. These codes differ from the stored record's: here 2
     * means cached and -1 brings back the download icon. vid is cast to int to match the Integer
     * tag. The lookup has no catch, so callers must pass a volume whose card is on the page.
     */
    public void updateVolumeStatus(int status, long vid) {
        RelativeLayout l = (RelativeLayout) this.volumeContainer.findViewWithTag((int) vid);
        TextView s = ((TextView) l.findViewWithTag("ds"));
        if (status == 1) {
            s.setText("处理中");
            s.setTextColor(Color.parseColor("#00b08c"));
        } else if (status == 0) {
            s.setText("失败，点击重下");
            s.setTextColor(Color.parseColor("#ff0000"));
        } else if (status == 2) {
            s.setText("已缓存");
            s.setTextColor(Color.parseColor("#00b08c"));
            // For status 2, chapters of the cached volume take their "textfile" from the saved
            // index, matched by chapter id across the whole flat list.
            File volIndexFile = new File(this.cacheStore.rootPath + this.bookId + "/" + vid + "/" + this.settings.md5(vid + "" + this.bookId));
            if (volIndexFile.exists() && volIndexFile.isFile()) {
                JSONObject savedData = null;
                try {
                    InputStream inputStream = new FileInputStream(volIndexFile);
                    if (inputStream != null) {
                        StringBuilder buffer = new StringBuilder();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            buffer.append(line);
                        }
                        inputStream.close();
                        inputStreamReader.close();
                        savedData = new JSONObject(buffer.toString());
                    }
                } catch (Exception e) {}
                if (savedData != null) {
                    int totalChaps = this.chapters.length();
                    JSONObject chapter;
                    for (int j = 0; j < totalChaps; j++) {
                        try {
                            // A bad entry ends the loop rather than being skipped.
                            chapter = (JSONObject) this.chapters.get(j);
                            if (savedData.has(chapter.getInt("chapid") + "")) {
                                chapter.put("textfile", savedData.getString(chapter.getInt("chapid") + ""));
                            }
                        } catch (Exception e) {break;}
                    }

                }
            }

        } else if (status == -1) {
            // -1 hides the status text and shows the download icon again.
            s.setVisibility(View.GONE);
            l.findViewWithTag("dd").setVisibility(View.VISIBLE);
        }
    }
    /**
     * Removes a volume's "newvol" red dot. Only if a dot was there does it drop the volume from
     * the store's new-volume list; errors such as a missing card are ignored.
     */
    public void clearNewMark(long vid) {
        try {
            RelativeLayout l = (RelativeLayout) this.volumeContainer.findViewWithTag((int) vid);
            View a = l.findViewWithTag("newvol");
            if (a != null) {
                l.removeView(a);
                this.favoriteStore.removeNarrId(this.bookId, vid);
            }
        } catch (Exception e) {}
    }
    /**
     * Ignored while a page animation runs. If a book page is already open, its scroll positions go
     * into its bookInfo, which is saved under the old navIndex before clearPage empties the views.
     * A bookshelf book is then handled by a posted runnable; any other book is requested from the
     * "book" endpoint.
     */
    public void openBook(long bid, boolean skipHistory) {
        if (this.navigator.isAnimating()) {
            return;
        }

        if (this.navigator.indexOfPage("Pbook") != -1) {
            try {
                this.bookInfo.put("scrollX", this.volScroll.getScrollX());
                this.bookInfo.put("scrollY", this.scrollView.getScrollY());
            } catch (Exception e) {}
            this.navigator.putState(this.navIndex, this.bookInfo);
            this.clearPage();
        }
        // switchPage returns the new slot index, which is kept for the next save.
        this.navIndex = this.navigator.switchPage(this.pageContainer, "Pbook");
        this.favoriteStore.clearNewFlag(bid);
        this.isLoadingBook = true;
        this.refreshLayout.post(new ShowRefreshRunnable(this));
        this.sbView.setText("Loading...");
        if (this.favoriteStore.findBookIndex(bid) != -1) {
            this.refreshLayout.post(new LoadLocalBookRunnable(this, bid));
        } else {
            try {
                // The body holds the id, channel and build number, for example
                // {"_id":5,"_ch":"x","_build":10}. The signature is computed over this exact
                // string.
                String p = "{\"_id\":" + bid + ",\"_ch\":\"" + this.settings.channel + "\",\"_build\":" + this.settings.buildNumber + "}";
                this.httpClient.addHeader("_sfhash", this.settings.sign(p));
                this.bookRequest = this.httpClient.post(null, this.settings.apiBaseUrl + "book", new StringEntity(p, "utf-8"), "text/plain", this.bookCallback);
            } catch (UnsupportedEncodingException e) {
                // If the body cannot be encoded, a toast shows and the navigator goes back.
                Toast.makeText(this.activity, "请求失败\nError: -1", Toast.LENGTH_LONG).show();
                this.navigator.back(true);
            }
        }
    }
    /**
     * Stores the book JSON with its slot index, sets the cache-all size and the category, then
     * builds the page. A missing key, such as no "size" or an empty "cat", jumps to the catch and
     * the page is not built.
     */
    public void setBookData(JSONObject bookData, int navIndex) {
        try {
            this.navIndex = navIndex;
            this.bookInfo = bookData;
            this.cacheAllButton.setTag(R.id.pageBookDownSize, this.bookInfo.getLong("size"));
            this.category = this.bookInfo.getJSONArray("cat").getInt(0);
            // For example, 100 ms after the animation started, the build is posted for 150 ms
            // later; at 250 ms or more it runs at once.
            long elapsed = System.currentTimeMillis() - this.navigator.lastAnimStart;
            // wait for the page switch animation before building the views
            if (elapsed >= 250) {
                this.loadBookDetail();
            } else {
                this.refreshLayout.postDelayed(new LoadPageRunnable(this), 250 - elapsed);
            }
        } catch (Exception e) {}
    }
    public void resetActive() {
        this.active = false;
    }
    /**
     * Closes both popups and the share popup and clears active.
     */
    public void closePopups() {
        this.active = false;
        this.cacheDownPopup.dismiss();
        this.removeFavPopup.dismiss();
        this.sharePopup.dismissPopups();
    }
    public void incrementCommentCount() {
        this.commentCount++;
        ((TextView) this.commentButton.getChildAt(1)).setText("评论 " + this.commentCount);
    }
    /**
     * Resets the page between books: cancels pending requests, empties the volume and
     * recommendation views, scrolls to the top, collapses the about text to two lines with 12 dp
     * margins, and drops both lists. Each cancel has its own try, so a handle that was never set
     * does not stop the rest.
     */
    @SuppressLint("NewApi")
    public void clearPage() {
        this.commentCount = 0;
        try {this.bookRequest.cancel(true);} catch (Exception e) {}
        try {this.commentRequest.cancel(true);} catch (Exception e) {}
        ((TextView) this.commentButton.getChildAt(1)).setText("评论");
        // Clears the cache store's current book; bookId -10 marks that no book is shown.
        this.cacheStore.currentBookId = 0;
        this.bookId = -10;
        this.menuGroup.setVisibility(View.GONE);
        this.menuCover.setVisibility(View.GONE);
        this.refreshLayout.setEnabled(true);
        this.scrollView.setVisibility(View.GONE);
        this.volumeContainer.removeAllViews();
        this.osusumeContainer.removeAllViews();
        this.volScroll.scrollTo(0, 0);
        this.scrollView.scrollTo(0, 0);
        this.aboutMoreButton.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, (int) (12 * this.metrics.density), 0, (int) (12 * this.metrics.density));
        this.aboutView.setMaxLines(2);
        this.aboutView.setLayoutParams(params);
        // Both lists are cleared, then nulled. If volumeEntries is already null, the exception
        // also skips the downloadQueue lines.
        try {
            this.volumeEntries.clear();
            this.downloadQueue.clear();
            this.volumeEntries = null;
            this.downloadQueue = null;
        } catch (Exception e) {}
        if (Build.VERSION.SDK_INT > 10) {
            this.sbTitleView.setAlpha(0);
        }
    }
    /**
     * Loads the last reading progress for bookId into readPosition. With a position, the button
     * shows "续读" plus the progress name for index 3; otherwise it shows "开始阅读". loadBookDetail
     * depends on readPosition being set here before it scans the volumes.
     */
    public void updateReadButton() {
        this.readPosition = this.favoriteStore.getLastReadProgress(this.bookId);
        if (this.readPosition[0] != -1) {
            this.readButton.setText("续读(" + this.favoriteStore.getProgressName(this.bookId, this.readPosition[3]) + ")");
        } else {
            this.readButton.setText("开始阅读");
        }
    }
}
