/*
 * Sizes four fixed icons on the page, lays out a three-column grid of category tiles, and owns a
 * full-screen PopupWindow with a search box above a list of rows. Listener objects built from this
 * instance call back into its package-private methods and fields; those methods fill the rows with
 * search history or server suggestions and send the box's text to performSearch. A search clears
 * the stored history, opens a book by id, or hands the keyword to the list page. The constructor
 * leaves the public host, resultController and bookPage fields null, so they must be set before
 * any search or history call.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elridex.lib.Settings2;
import com.spreada.utils.chinese.ZHConverter;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPopup {
  private View rootView;

  public Settings2 config;

  public PageNavigator host;

  public BookListPage resultController;
  public BookDetailPage bookPage;

  private Activity activity;

  private DisplayMetrics metrics;
  private Display display;

  /**
   * Screen width in dp; e.g. 1080 px at density 3.0 gives 360, the width the layout examples below
   * use.
   */
  private float screenWidthDp;

  /**
   * The 20 dp tap threshold in pixels (60 px at density 3.0); ColorFilterTouchListener compares
   * finger movement against it.
   */
  double touchSlop;

  protected ImageLoader imageLoader;
  private DisplayImageOptions imageOptions;

  private com.loopj.android.http.AsyncHttpClient httpClient;

  /**
   * Row container inside the popup; showHistory and showSuggestions rebuild it, and closing the
   * popup hides and empties it.
   */
  LinearLayout suggestionList;

  private ImageView categoryIcon1;
  private ImageView categoryIcon2;
  private TextView categoryIcon2Title;
  private ImageView categoryIcon3;
  private TextView categoryIcon3Title;
  private ImageView categoryIcon4;
  private RelativeLayout searchList;

  private TextView searchTap;

  EditText searchBox;

  private TextView searchButton;

  PopupWindow popup;

  InputMethodManager inputManager;

  /**
   * Category list with _id, name and img per entry, parsed into categories by the constructor
   * after an optional conversion to traditional script; the ids are not consecutive.
   */
  private String categoriesJson = "[{\"_id\":1,\"name\":\"幻想\",\"img\":\"https://images.example/c/c1.jpg\"},{\"_id\":2,\"name\":\"战斗\",\"img\":\"https://images.example/c/c2.jpg\"},{\"_id\":3,\"name\":\"恋爱\",\"img\":\"https://images.example/c/c3.jpg\"},{\"_id\":4,\"name\":\"异界\",\"img\":\"https://images.example/c/c4.jpg\"},{\"_id\":5,\"name\":\"搞笑\",\"img\":\"https://images.example/c/c5.jpg\"},{\"_id\":6,\"name\":\"日常\",\"img\":\"https://images.example/c/c6.jpg\"},{\"_id\":7,\"name\":\"校园\",\"img\":\"https://images.example/c/c7.jpg\"},{\"_id\":8,\"name\":\"后宫\",\"img\":\"https://images.example/c/c8.jpg\"},{\"_id\":104,\"name\":\"悬疑\",\"img\":\"https://images.example/c/c104.jpg\"},{\"_id\":10,\"name\":\"科幻\",\"img\":\"https://images.example/c/c10.jpg\"},{\"_id\":11,\"name\":\"治愈\",\"img\":\"https://images.example/c/c11.jpg\"},{\"_id\":12,\"name\":\"超能力\",\"img\":\"https://images.example/c/c12.jpg\"},{\"_id\":13,\"name\":\"节操\",\"img\":\"https://images.example/c/c13.jpg\"},{\"_id\":14,\"name\":\"妖怪\",\"img\":\"https://images.example/c/c14.jpg\"},{\"_id\":15,\"name\":\"恐怖\",\"img\":\"https://images.example/c/c15.jpg\"},{\"_id\":16,\"name\":\"妹控\",\"img\":\"https://images.example/c/c16.jpg\"},{\"_id\":17,\"name\":\"伪娘\",\"img\":\"https://images.example/c/c17.jpg\"},{\"_id\":18,\"name\":\"魔法少女\",\"img\":\"https://images.example/c/c18.jpg\"},{\"_id\":19,\"name\":\"乙女\",\"img\":\"https://images.example/c/c19.jpg\"},{\"_id\":20,\"name\":\"TYPE-MOON\",\"img\":\"https://images.example/c/c20.jpg\"},{\"_id\":21,\"name\":\"百合\",\"img\":\"https://images.example/c/c21.jpg\"},{\"_id\":22,\"name\":\"偶像\",\"img\":\"https://images.example/c/c22.jpg\"},{\"_id\":23,\"name\":\"耽美\",\"img\":\"https://images.example/c/c23.jpg\"}]";

  JSONObject suggestResponse;
  /**
   * showSuggestions reads this as an array of strings, one row per element.
   */
  JSONArray suggestions;
  private JSONArray categories;

  View nightOverlay;

  /**
   * Field initializers run before the constructor body, so these listeners get this instance while
   * config, the views and the popup are still null; they may only read those fields once events
   * arrive.
   */
  private View.OnTouchListener categoryTouchListener = new CategoryTouchListener(this);

  private View.OnTouchListener iconTouchListener = new ColorFilterTouchListener(this);

  private TextWatcher searchTextWatcher = new SearchTextWatcher(this);

  private com.loopj.android.http.AsyncHttpResponseHandler suggestCallback = new ListResponseHandler2(this);

  private View.OnClickListener popupClickListener = new DismissClickListener2(this);

  private View.OnClickListener itemClickListener = new TagClickListener(this);

  /**
   * Must be called on the UI thread with rootView already holding the pageSearch views. It also
   * replaces config.userData with an empty object that showCategories later fills, and builds the
   * popup without showing it.
   */
  @SuppressLint("InflateParams")
  public SearchPopup(Activity activity, View rootView, int statusBarHeight, Settings2 config) {
    this.config = config;

    this.activity = activity;
    this.rootView = rootView;

    this.metrics = activity.getResources().getDisplayMetrics();
    this.display = activity.getWindowManager().getDefaultDisplay();

    this.screenWidthDp = display.getWidth() / metrics.density;

    this.touchSlop = 20.0f * metrics.density;

    this.imageLoader = ImageLoader.getInstance();
    // Category images are cached on disk but not in memory, scaled exactly to the tile and drawn
    // with corners rounded by 1 dp.
    this.imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(false)
        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer((int) (1.0f * metrics.density)))
        .build();
    this.httpClient = new com.loopj.android.http.AsyncHttpClient();
    this.inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    try {
      this.config.userData = new JSONObject();
      if (this.config.readTraditional) {
        try {
          // If conversion throws, the simplified text is kept; a JSON parse failure leaves
          // categories null.
          categoriesJson = ZHConverter.convert(categoriesJson, ZHConverter.TRADITIONAL);
        } catch (Exception ignore) { }
      }
      this.categories = new JSONArray(categoriesJson);
    } catch (JSONException ignore) { }

    this.categoryIcon1 = (ImageView) rootView.findViewById(R.id.pageSearchIcon1);
    this.categoryIcon2 = (ImageView) rootView.findViewById(R.id.pageSearchIcon2);
    this.categoryIcon2Title = (TextView) rootView.findViewById(R.id.pageSearchIcon2Title);
    this.categoryIcon3 = (ImageView) rootView.findViewById(R.id.pageSearchIcon3);
    this.categoryIcon3Title = (TextView) rootView.findViewById(R.id.pageSearchIcon3Title);
    this.categoryIcon4 = (ImageView) rootView.findViewById(R.id.pageSearchIcon4);
    this.searchList = (RelativeLayout) rootView.findViewById(R.id.pageSearchList);
    this.searchTap = (TextView) rootView.findViewById(R.id.pageSearchSearchTap);

    // Equal gap between four 70 dp icons with 16 dp side padding: at 360 dp wide, (360 - 32 - 280)
    // / 3 = 16 dp.
    float iconMargin = ((screenWidthDp - 16.0f * 2 - 70.0f * 4) / 3.0f);

    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) (70.0f * metrics.density), (int) (70.0f * metrics.density));
    // Icon 2 starts one icon and one gap after the 16 dp padding, 102 dp at 360 dp wide; icon 3
    // below adds another icon and gap, 188 dp. Icons 1 and 4 keep their layout positions.
    iconParams.setMargins((int) ((16.0f + 70.0f + iconMargin) * metrics.density), (int) ((71.0f) * metrics.density), 0, 0);
    this.categoryIcon2.setLayoutParams(iconParams);

    RelativeLayout.LayoutParams iconParams2 = new RelativeLayout.LayoutParams((int) (70.0f * metrics.density), (int) (70.0f * metrics.density));
    iconParams2.setMargins((int) ((16.0f + 70.0f + iconMargin + 70.0f + iconMargin) * metrics.density), (int) (71.0f * metrics.density), 0, 0);
    this.categoryIcon3.setLayoutParams(iconParams2);

    iconParams = new RelativeLayout.LayoutParams((int) (70.0f * metrics.density), RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Titles sit at 141 dp, directly under the 70 dp icons that start at 71 dp.
    iconParams.setMargins((int) ((16.0f + 70.0f + iconMargin) * metrics.density), (int) (141.0f * metrics.density), 0, 0);
    this.categoryIcon2Title.setLayoutParams(iconParams);

    iconParams = new RelativeLayout.LayoutParams((int) (70.0f * metrics.density), RelativeLayout.LayoutParams.WRAP_CONTENT);
    iconParams.setMargins((int) ((16.0f + 70.0f + iconMargin + 70.0f + iconMargin) * metrics.density), (int) (141.0f * metrics.density), 0, 0);
    this.categoryIcon3Title.setLayoutParams(iconParams);

    // One shared listener tints each icon while pressed and clicks it only on a tap.
    this.categoryIcon1.setOnTouchListener(this.iconTouchListener);
    this.categoryIcon2.setOnTouchListener(this.iconTouchListener);
    this.categoryIcon3.setOnTouchListener(this.iconTouchListener);
    this.categoryIcon4.setOnTouchListener(this.iconTouchListener);

    this.activity.getLayoutInflater();
    // Inflated without a parent; the PopupWindow sets the size of this content instead.
    final View popupView = LayoutInflater.from(this.activity).inflate(R.layout.search_popup, null);

    // Popup Init
    ((LinearLayout) popupView.findViewById(R.id.searchPopup)).setOnClickListener(popupClickListener);
    ((ImageView) popupView.findViewById(R.id.searchPopupBackBu)).setOnClickListener(popupClickListener);

    this.searchBox = (EditText) popupView.findViewById(R.id.searchPopupSearchBox);
    // Focusable in touch mode so the box can take focus and the soft keyboard inside the popup.
    this.searchBox.setFocusable(true);
    this.searchBox.setFocusableInTouchMode(true);
    this.searchBox.addTextChangedListener(searchTextWatcher);
    this.searchBox.setOnEditorActionListener(new SearchActionListener(this));

    // The spacer takes the status bar height in pixels so the popup content starts below it.
    popupView.findViewById(R.id.statusBarBackground).getLayoutParams()
        .height = statusBarHeight;

    this.suggestionList = (LinearLayout) popupView.findViewById(R.id.searchPopupList);

    this.nightOverlay = popupView.findViewById(R.id.globalNight);

    this.searchTap.setOnClickListener(new ShowPopupListener(this));

    this.searchButton = (TextView) popupView.findViewById(R.id.searchPopupSearchBu);
    this.searchButton.setOnClickListener(new ActionClickListener(this));

    this.popup = new PopupWindow(this.activity);
    this.popup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
    this.popup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
    this.popup.setContentView(popupView);
    // Fully transparent background, so only the inflated content is drawn over the page.
    this.popup.setBackgroundDrawable(new ColorDrawable(0));
    // On every close the dismiss listener empties the box and the rows.
    this.popup.setOnDismissListener(new SearchPopupDismissListener(this));
  }

  /**
   * Blank or all-space input does nothing. The literal 清空搜索历史 is the tag of the last history row,
   * so choosing it, or typing it, clears the stored history and the rows instead of searching. Any
   * other text closes the popup, becomes the list page's keyword (converted to simplified script
   * when reading traditional) and is added to history as typed.
   */
  final void performSearch(String search) {
    String s = search.trim();
    if (s.length() > 0) {
      if (s.equals("清空搜索历史")) {
        this.searchBox.setText("");
        this.host.historyStore.clearSearchHistory();
        this.suggestionList.removeAllViews();
        this.suggestionList.setVisibility(View.GONE);
      } else {
        // Dismissing empties the search box through the dismiss listener, which does not matter
        // here because s was already taken from it.
        this.popup.dismiss();
        if (this.config.readTraditional) {
          this.resultController.keyword = ZHConverter.convert(s, ZHConverter.SIMPLIFIED);
        } else {
          this.resultController.keyword = s;
        }
        this.host.historyStore.addSearch(s);
        // "sb" followed by up to 18 digits (always a long) opens the book with that id directly
        if (s.matches("^sb(\\d){1,18}$")) {
          // Drops the sb prefix, so sb1024 opens book 1024; the keyword and history entry have
          // already been set above.
          String sb = s.subSequence(2, s.length()).toString();
          this.bookPage.openBook(Long.valueOf(sb), true);
        } else {
          this.resultController.openList("search", 0);
        }
      }
    }
  }

  /**
   * Searches with the box text; performSearch trims it.
   */
  final void searchFromBox() {
    performSearch(this.searchBox.getText().toString());
  }

  /**
   * Posts the box text, converted to simplified script when reading traditional, with the channel
   * and build number to the suggest endpoint; suggestCallback gets the reply. Any exception while
   * building or sending is dropped, so no suggestions appear.
   */
  final void requestSuggestions() {
    try {
      JSONObject params = new JSONObject();
      if (this.config.readTraditional) {
        params.put("w", ZHConverter.convert(this.searchBox.getText().toString(), ZHConverter.SIMPLIFIED));
      } else {
        params.put("w", this.searchBox.getText());
      }
      params.put("_ch", this.config.channel);
      params.put("_build", this.config.buildNumber);
      String paramsString = params.toString();
      // The signature covers paramsString, the exact body sent below, so both must come from the
      // same string.
      this.httpClient.addHeader("_sfhash", this.config.sign(paramsString));

      this.httpClient.post(null, this.config.apiBaseUrl + "suggest",
          new StringEntity(paramsString, "utf-8"), "text/plain", suggestCallback);
    } catch (Exception ignore) { }
  }

  /**
   * Does nothing when history is empty, leaving the rows as they were. Otherwise it rebuilds one
   * row per stored entry, read from its s field, plus a last row that clears history; every row
   * shares itemClickListener and carries its text as the tag.
   */
  final void showHistory() {
    JSONArray history = this.host.historyStore.getSearchHistory();
    if (history.length() != 0) {
      this.suggestionList.removeAllViews();
      int size = history.length();
      // Runs size + 1 times: with 3 entries, i = 0 to 2 are entries and i = 3 is the clear row.
      for (int i = 0; i < (size + 1); i++) {
        try {
          RelativeLayout row = new RelativeLayout(this.activity);
          // Rows are 40 dp high; the 13 dp icon with 13.5 dp margins (13.5 + 13 + 13.5 = 40) sits
          // centred vertically, and the 38 dp text padding clears the icon's right edge at 26.5
          // dp.
          row.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (40.0f * metrics.density)));
          row.setClickable(true);
          row.setBackgroundResource(R.drawable.my_menu_bk);

          ImageView icon = new ImageView(this.activity);
          RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) (13.0f * metrics.density),
              (int) (13.0f * metrics.density));
          iconParams.setMargins((int) (13.5 * metrics.density), (int) (13.5 * metrics.density), 0, 0);
          icon.setLayoutParams(iconParams);
          icon.setImageResource(R.drawable.search_suggest_icon);
          row.addView(icon);

          TextView text = new TextView(this.activity);
          text.setMaxLines(1);
          if (i + 1 == (size + 1)) {
            text.setText("清空搜索历史");
            row.setTag("清空搜索历史");
          } else {
            text.setText(history.getJSONObject(i).getString("s"));
            row.setTag(history.getJSONObject(i).getString("s"));
          }
          text.setTextSize(16);
          text.setTextColor(Color.parseColor("#727171"));
          text.setGravity(Gravity.CENTER_VERTICAL);
          text.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
              (int) (40.0f * metrics.density)));
          text.setPadding((int) (38.0f * metrics.density), 0, (int) (5.0f * metrics.density), 0);
          row.addView(text);

          row.setOnClickListener(this.itemClickListener);

          // A row whose entry throws is skipped and the loop goes on with the rest.
          this.suggestionList.addView(row);
        } catch (Exception ignore) {

        }
      }
      this.suggestionList.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Always clears the rows, but rebuilds them from suggestions only while the list is not GONE, so
   * a reply that lands after the popup closed adds nothing. It never changes the list's visibility
   * itself.
   */
  final void showSuggestions() {
    this.suggestionList.removeAllViews();
    if (this.suggestionList.getVisibility() != View.GONE) {
      int size = this.suggestions.length();
      for (int i = 0; i < size; i++) {
        try {
          RelativeLayout row = new RelativeLayout(this.activity);
          row.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
              (int) (40.0f * metrics.density)));
          row.setClickable(true);
          row.setBackgroundResource(R.drawable.my_menu_bk);

          ImageView icon = new ImageView(this.activity);
          RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) (13.0f * metrics.density),
              (int) (13.0f * metrics.density));
          iconParams.setMargins((int) (13.5 * metrics.density), (int) (13.5 * metrics.density), 0, 0);
          icon.setLayoutParams(iconParams);
          icon.setImageResource(R.drawable.search_suggest_icon);
          row.addView(icon);

          TextView text = new TextView(this.activity);
          text.setMaxLines(1);
          text.setText(this.suggestions.getString(i));
          // Tag and text are the same suggestion string.
          row.setTag(this.suggestions.getString(i));
          text.setTextSize(16);
          text.setTextColor(Color.parseColor("#727171"));
          text.setGravity(Gravity.CENTER_VERTICAL);
          text.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
              (int) (40.0f * metrics.density)));
          text.setPadding((int) (38.0f * metrics.density), 0, (int) (5.0f * metrics.density), 0);
          row.addView(text);

          row.setOnClickListener(this.itemClickListener);

          this.suggestionList.addView(row);
        } catch (Exception ignore) { }
      }
    }
  }

  /**
   * Adds a tile image and a name label to searchList for each category, in three columns, and
   * records each id-to-name pair in config.userData. Must run after the constructor, which parses
   * categories and resets userData.
   */
  @SuppressLint("ClickableViewAccessibility")
  public void showCategories() {

    int size = this.categories.length();

    int positionX = 1;
    double positionY;

    // The icon side length: three columns, 16 dp outer padding and 14 dp gaps. At 360 dp it is
    // (360 - 32 - 28) / 3 = 100 dp.
    double iconSize = (((this.screenWidthDp - 16.0f * 2 - 14.0f * 2) / 3.0f));
    // Vertical space between rows beyond the tile itself, in dp; it leaves room for the name
    // label.
    double rowMargin = 38.0f;

    for (int i = 0; i < size; i++) {
      try {
        JSONObject item = this.categories.getJSONObject(i);
        // Keys are ids as strings, e.g. "1" maps to the first category's name.
        this.config.userData.putOpt(item.getInt("_id") + "", item.getString("name"));
        double xLeft;
        int catId = item.getInt("_id");
        // positionX cycles 1, 2, 3: column 1 at 16 dp, column 2 after one tile and a 14 dp gap,
        // column 3 after two. Reaching 4 resets it to 1 and the increment below makes it 2, so the
        // fourth item starts a new row at column 1.
        if (positionX == 1) {
          xLeft = 16.0;
        } else if (positionX == 2) {
          xLeft = 16.0 + iconSize + 14.0;
        } else if (positionX == 3) {
          xLeft = 16.0 + iconSize * 2 + 14.0 * 2;
        } else {
          positionX = 1;
          xLeft = 16.0;
        }
        positionX++;
        // Row index is ceil((i + 1) / 3) - 1: items 0 to 2 are row 0, and item 3 is row 1 at 100 +
        // 38 = 138 dp when 360 dp wide.
        positionY = (iconSize + rowMargin) * (Math.ceil((float)(i + 1) / 3) - 1);
        ImageView categoryIcon = new ImageView(this.activity);
        // The tile's view id is the category _id, the same key written to config.userData.
        categoryIcon.setId(catId);
        categoryIcon.setBackgroundResource(R.drawable.rounde_border_image);
        categoryIcon.setPadding((int) (0.5 * metrics.density), (int) (0.5 * metrics.density),
            (int) (0.5 * metrics.density), (int) (0.5 * metrics.density));

        RelativeLayout.LayoutParams categoryIconParams = new RelativeLayout.LayoutParams((int) (iconSize * metrics.density), (int) (iconSize * metrics.density));
        categoryIconParams.setMargins((int) (xLeft * metrics.density), (int) (positionY * metrics.density), 0, 0);

        categoryIcon.setLayoutParams(categoryIconParams);
        categoryIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        categoryIcon.setOnTouchListener(this.categoryTouchListener);
        this.searchList.addView(categoryIcon);

        // The small-image suffix from config is appended to each category URL.
        this.imageLoader.displayImage(item.getString("img") + this.config.smallImageSuffix, categoryIcon, this.imageOptions);

        TextView categoryName = new TextView(this.activity);
        categoryName.setMaxLines(1);
        categoryName.setText(item.getString("name"));
        categoryName.setTextColor(Color.parseColor("#727171"));
        categoryName.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams categoryNameParams = new RelativeLayout.LayoutParams((int) (iconSize * metrics.density), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The label starts 5 dp below its tile and is as wide as the tile.
        categoryNameParams.setMargins((int) (xLeft * metrics.density), (int) ((positionY + iconSize + 5.0) * metrics.density), 0, 0);
        categoryName.setTextSize(16);
        categoryName.setLayoutParams(categoryNameParams);
        this.searchList.addView(categoryName);
      } catch (Exception ignore) { }
    }
  }
}
