/*
 * Builds and shows the account profile screen and its logout confirmation popup. show builds the
 * view on first use, switches the navigator to it and fills the texts from user through refresh.
 * The listeners wired in buildView open the bind, unbind, nickname and password pages, or the
 * popup. The popup's listeners share clearLocalData, popupShowing, logoutRow and nightOverlay
 * through this object, and httpClient with logoutCallback carries the logout request.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ProfilePage {
	
	public MyPage myPage;
	public com.elridex.lib.Settings2 user;
	public BindPage bindPage;
	public BookshelfPage bookshelfPage;
	public PageNavigator navigator;
	public com.elridex.lib.DownloadManager storage;
	public View profileView;
	PopupWindow popupWindow;
	public boolean popupShowing=false;
	/**
	 * Set by the popup's checkbox row. When it is true, the confirm listener clears local books,
	 * downloads and history, then resets it.
	 */
	boolean clearLocalData=false;
	public boolean viewBuilt=false;
	int pendingState=0;
	View nightOverlay;
	RelativeLayout logoutRow;
	
	Activity activity;
	private FrameLayout container;
	private int statusBarHeight;
	private DisplayMetrics displayMetrics;
	private RelativeLayout avatarBox;
	private ImageView avatarView;
	private TextView userText;
	private TextView nickClickText;
	private TextView nickText;
	private TextView changeText;
	private TextView phoneClickText;
	private TextView phoneText;
	private TextView emailClickText;
	private TextView emailText;
	private TextView logoutButton;
	com.loopj.android.http.AsyncHttpClient httpClient;
	protected ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	
	public ProfilePage(Activity activity, FrameLayout container, int statusBarHeight)
	{
		this.activity=activity;
		this.container=container;
		this.statusBarHeight=statusBarHeight;
		displayMetrics = activity.getResources().getDisplayMetrics();
		httpClient=new com.loopj.android.http.AsyncHttpClient();
		imageLoader = ImageLoader.getInstance();
		// Avatars skip the memory and disk caches, are scaled exactly and are drawn with corners
		// rounded by 70dp.
		imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(false).cacheInMemory(false).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer((int)(70*displayMetrics.density))).build();
	}
	
	@SuppressLint("InflateParams")
	private void buildView()
	{
		// Guards the one-time build; without it, a second show would inflate another profile view
		// and add it to the container.
		if(!viewBuilt)
		{
			activity.getLayoutInflater();
			// Inflated against container for its layout params but not attached, so the addView
			// below is the only attach.
			profileView=LayoutInflater.from(activity).inflate(R.layout.page_profile, container, false);
			container.addView(profileView);
			// Sets the strip under the status bar to the height passed to the constructor.
			profileView.findViewById(R.id.statusBarBackground).getLayoutParams().height=statusBarHeight;
			avatarBox=(RelativeLayout) profileView.findViewById(R.id.profileAvatarBox);
			avatarBox.setOnClickListener(new AvatarClickListener(this));
			avatarView=(ImageView) profileView.findViewById(R.id.profileAvatar);
			nickText=(TextView) profileView.findViewById(R.id.profileNick);
			nickClickText=(TextView) profileView.findViewById(R.id.profileNickClick);
			nickClickText.setOnClickListener(new NickClickListener(this));
			userText=(TextView) profileView.findViewById(R.id.profileUser);
			changeText=(TextView) profileView.findViewById(R.id.profileChange);
			changeText.setOnClickListener(new ProfileChangeListener(this));
			phoneText=(TextView) profileView.findViewById(R.id.profilePhone);
			phoneClickText=(TextView) profileView.findViewById(R.id.profilePhoneClick);
			phoneClickText.setOnClickListener(new PhoneClickListener(this));
			emailText=(TextView) profileView.findViewById(R.id.profileEmail);
			emailClickText=(TextView) profileView.findViewById(R.id.profileEmailClick);
			emailClickText.setOnClickListener(new EmailClickListener(this));
			logoutButton=(TextView) profileView.findViewById(R.id.profileLogoutBu);
			logoutButton.setOnClickListener(new PopupShowListener(this));
			
			activity.getLayoutInflater();
			View popupView=LayoutInflater.from(activity).inflate(R.layout.logout_clear_popup, null);
			TextView cancelButton=(TextView) popupView.findViewById(R.id.logoutCancel);
			// The cancel button and taps on the popup's background share one listener that
			// dismisses the popup.
			cancelButton.setOnClickListener(dismissClick);
			TextView okButton=(TextView) popupView.findViewById(R.id.logoutOk);
			okButton.setOnClickListener(new LogoutConfirmListener(this));
			FrameLayout popupBg=(FrameLayout) popupView.findViewById(R.id.logoutClearPopup);
			popupBg.setOnClickListener(dismissClick);
			nightOverlay=popupView.findViewById(R.id.globalNight);
			logoutRow=(RelativeLayout) popupView.findViewById(R.id.logoutClear);
			logoutRow.setOnClickListener(new LogoutCheckboxListener(this));			
			popupWindow=new PopupWindow(activity);
			// The popup covers the whole window.
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setContentView(popupView);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Every dismissal clears popupShowing through this listener.
			popupWindow.setOnDismissListener(new PopupDismissListener4(this));
			viewBuilt=true;
		}
	}
	/**
	 * Field initializers run before the constructor body, so dismissClick exists before buildView
	 * wires it.
	 */
	private View.OnClickListener dismissClick=new PopupCloseListener(this);
	
	public void dismissPopup()
	{
		popupWindow.dismiss();
	}

	public void show() {
		// Ignores the request while a page transition is running.
		if(!navigator.isAnimating()) {
			buildView();
			navigator.switchPage(profileView, "Pprofile");
			refresh();
		}
	}
	
	public void refresh() {
		if(avatarView!=null)
		{
			// An empty avatarUrl shows the not-logged-in image; otherwise the loader fetches
			// user.avatarUri.
			if(user.avatarUrl.equals("")) {
				avatarView.setImageResource(R.drawable.avatar_notlogin);
			}
			else {
				imageLoader.displayImage(user.avatarUri, avatarView, imageOptions);
			}
		}
		userText.setText(user.userName);
		nickText.setText(user.nickName);
		// An empty phone or email is shown as a placeholder meaning not bound.
		if(user.phone.equals("")) {
			phoneText.setText("未绑定");
		}
		else {
			phoneText.setText(user.phone);
		}
		if(user.email.equals("")) {
			emailText.setText("未绑定");
		}
		else {
			emailText.setText(user.email);
		}
	}
	/**
	 * The shared callback for the logout post, set up with the other fields before the constructor
	 * body runs.
	 */
	com.loopj.android.http.AsyncHttpResponseHandler logoutCallback=new LogoutResponseHandler(this);
}
