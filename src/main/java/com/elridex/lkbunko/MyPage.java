/*
 * Builds and refreshes the personal page: a header that switches between a login button and the
 * user's avatar and nickname, a favourites count, and menu rows that open other pages through
 * small listener classes. The view is inflated once, on the first show, and PageNavigator performs
 * the transition. show rebuilds the header only when login state differs from the state cached in
 * lastLoggedIn by the last refresh.
 */
package com.elridex.lkbunko;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elridex.lib.BookshelfStore;
import com.elridex.lib.Settings2;
import com.umeng.fb.FeedbackAgent;

public class MyPage {
    public boolean initialized = false;
    /**
     * Login state seen by the last refreshProfile; starts false, so a first show while logged in
     * rebuilds the header.
     */
    private boolean lastLoggedIn = false;
    private Activity activity;
    private FrameLayout container;
    private int statusBarHeight;
    private DisplayMetrics metrics;
    public PageNavigator navigator;
    public View view;
    private RelativeLayout profileLayout;
    private TextView loginButton;
    private ImageView avatarImage;
    private TextView userNameText;
    private TextView favText;
    private RelativeLayout groupLayout;
    private TextView menuDownload;
    private TextView menuPost;
    private TextView menuSetting;
    private TextView menuFeedback;
    private TextView menuAboutus;
    /**
     * userInfo, favorites, navigator and the sub-page fields are public and assigned from outside;
     * show and the menu listeners dereference them, so they must be set before the first show or
     * tap.
     */
    public Settings2 userInfo;
    public BookshelfStore favorites;
    protected ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    public DownloadPage downloadPage;
    public AboutUsPage aboutusPage;
    public ProfilePage profilePage;
    public LoginPanel loginPage;
    public SettingsPanel settingPage;
    FeedbackAgent feedbackAgent;
    public MyPage(Activity p_activity, FrameLayout p_container, int p_statusBarHeight) {
        activity = p_activity;
        container = p_container;
        statusBarHeight = p_statusBarHeight;
        metrics = activity.getResources().getDisplayMetrics();
        imageLoader = ImageLoader.getInstance();
        // Avatar images skip both caches, are scaled exactly and drawn with rounded corners of 70
        // dp radius, e.g. 140 px at density 2.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(false)
                .cacheInMemory(false)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer((int)(70 * metrics.density)))
                .build();
        // The feedback agent is configured once here with a welcome message and audio feedback
        // turned off.
        feedbackAgent = new FeedbackAgent(activity);
        feedbackAgent.setWelcomeInfo("有什么问题想跟轻库娘反馈嘛~");
        feedbackAgent.closeAudioFeedback();
    }
    private void initView() {
        // Runs once; later calls reuse the same view and listeners instead of inflating a second
        // copy into the container.
        if (!initialized) {
            view = LayoutInflater.from(activity).inflate(R.layout.page_my, container, false);
            container.addView(view);
            View statusBarBackground = view.findViewById(R.id.statusBarBackground);
            ViewGroup.LayoutParams layoutParams = statusBarBackground.getLayoutParams();
            layoutParams.height = statusBarHeight;
            loginButton = (TextView)view.findViewById(R.id.myLogin);
            loginButton.setOnClickListener(new MyLoginClickListener(this));
            userNameText = (TextView)view.findViewById(R.id.myUser);
            favText = (TextView)view.findViewById(R.id.myFav);
            avatarImage = (ImageView)view.findViewById(R.id.myAvatar);
            profileLayout = (RelativeLayout)view.findViewById(R.id.myProfile);
            groupLayout = (RelativeLayout)view.findViewById(R.id.myGroup);
            profileLayout.setOnClickListener(new MyProfileClickListener(this));
            menuDownload = (TextView)view.findViewById(R.id.myMenuDownload);
            menuPost = (TextView)view.findViewById(R.id.myMenuPost);
            menuSetting = (TextView)view.findViewById(R.id.myMenuSetting);
            menuFeedback = (TextView)view.findViewById(R.id.myMenuFeedback);
            menuAboutus = (TextView)view.findViewById(R.id.myMenuAboutus);
            menuDownload.setOnClickListener(new MyDownloadClickListener(this));
            menuPost.setOnClickListener(new MyPostClickListener(this));
            menuSetting.setOnClickListener(new MySettingClickListener(this));
            menuFeedback.setOnClickListener(new MyFeedbackClickListener(this));
            menuAboutus.setOnClickListener(new MyAboutusClickListener(this));
            initialized = true;
        }
    }
    public void show() {
        // Ignored while a page transition runs; otherwise the view is built if needed before
        // switching to it.
        if (!navigator.isAnimating()) {
            initView();
            navigator.switchPage(view, "Pmy");

            // Refresh the header only if login state changed since it was last drawn.
            if (userInfo.logined != lastLoggedIn) {
                refreshProfile();
            }
            favText.setText("收藏了" + favorites.getBookshelfSize() + "部轻小说");
        }
    }
    public void refreshProfile() {
        // groupLayout is null until initView has run, so a call before the first show does nothing
        // and leaves lastLoggedIn unchanged.
        if (groupLayout != null) {
            // The menu group is 275 dp tall and sits 182 dp from the top with the profile shown,
            // 132 dp with only the login button; at density 2 that is 364 px versus 264 px.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(275 * metrics.density));
            if (userInfo.logined) {
                loginButton.setVisibility(View.GONE);
                profileLayout.setVisibility(View.VISIBLE);
                layoutParams.setMargins((int)(16 * metrics.density), (int)(182 * metrics.density), (int)(16 * metrics.density), 0);
                // When avatarUrl is empty the bundled placeholder drawable is shown instead of
                // loading an image.
                if (userInfo.avatarUrl.equals("")) {
                    avatarImage.setImageResource(R.drawable.avatar_notlogin);
                } else {
                    imageLoader.displayImage(userInfo.avatarUri, avatarImage, imageOptions);
                }
                userNameText.setText(userInfo.nickName);
            } else {
                loginButton.setVisibility(View.VISIBLE);
                profileLayout.setVisibility(View.GONE);
                layoutParams.setMargins((int)(16 * metrics.density), (int)(132 * metrics.density), (int)(16 * metrics.density), 0);
            }
            groupLayout.setLayoutParams(layoutParams);
            // Recording the state drawn lets show skip redundant rebuilds.
            lastLoggedIn = userInfo.logined;
        }
    }
}
