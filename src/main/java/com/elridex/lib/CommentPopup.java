/*
 * Shows a single comment in a full-window PopupWindow, either from values the caller already has
 * (showComment) or by fetching it by id (showById, then loadComment). initPopup builds the views,
 * popup, HTTP client and image loader once, and it reads host, so host must be set before the
 * first show call. The views are package-private fields shared with CommentLoadHandler, which
 * fills them when a request returns. They are also shared with the listeners, which dismiss the
 * popup, cancel the pending request or load a replied-to comment into the same popup.
 */
package com.elridex.lib;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.elridex.lkbunko.PageNavigator;
import com.elridex.lkbunko.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Popup that shows one comment, either from values passed to showComment or fetched by id through
 * showById and loadComment.
 */
public class CommentPopup {
	public PopupWindow popup;
	/**
	 * Both show methods set this to true, and DismissListener sets it back to false when the popup
	 * closes.
	 */
	public boolean showing = false;
	public PageNavigator host;
	private View nightMask;
	private AsyncHttpClient httpClient;
	/**
	 * Handle of the latest comment_read request; DismissListener cancels it.
	 */
	RequestHandle requestHandle;
	public boolean initialized = false;
	TextView nickView, dateView, commentView, floorView, replyView;
	ImageView vipView, avatarView;
	protected ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	private View.OnClickListener clickListener = new DismissClickListener2(this);
	/**
	 * One handler instance serves every request, so all responses write into this popup's views.
	 */
	private AsyncHttpResponseHandler responseHandler = new CommentLoadHandler(this);

	public void dismiss() {
		// PopupWindow then calls the DismissListener set in initPopup, which resets state and
		// cancels the load.
		popup.dismiss();
	}

	/**
	 * replyId carries the id of the answered comment (ItemClickListener passes the quote's tag); 0
	 * means the comment answers nobody, so the reply row is hidden.
	 */
	public void showComment(View parent, CharSequence nick,
			CharSequence date, CharSequence comment, CharSequence floor,
			String avatar, CharSequence reply, int replyId, boolean vip) {
		// The views are null until the first initPopup call, so this must run before they are
		// touched.
		initPopup();
		if (vip)
			vipView.setVisibility(View.VISIBLE);
		else
			vipView.setVisibility(View.GONE);
		nickView.setText(nick);
		dateView.setText(date);
		commentView.setText(comment);
		floorView.setText(floor);
		imageLoader.displayImage(avatar, avatarView, displayOptions);
		if (replyId == 0)
			replyView.setVisibility(View.GONE);
		else {
			replyView.setTag(replyId);
			replyView.setText(reply);
			replyView.setVisibility(View.VISIBLE);
		}
		if (host.appConfig.globalNight)
			nightMask.setVisibility(View.VISIBLE);
		else
			nightMask.setVisibility(View.GONE);
		// setFocusable on a popup that is already showing takes effect only on update; the -1
		// width and height keep the current size.
		popup.showAtLocation(parent, Gravity.BOTTOM, 10, 10);
		popup.setFocusable(true);
		popup.update(0, 0, -1, -1);
		showing = true;
	}

	void loadComment(int _id) {
		// Placeholders replace the previous comment while the request runs; the reply row stays
		// hidden unless the response names a replied floor.
		nickView.setText("Loading...");
		dateView.setText("");
		commentView.setText("评论读取中...");
		floorView.setText("");
		replyView.setVisibility(View.GONE);
		avatarView.setImageResource(R.drawable.avatar_notlogin);
		try {
			JSONObject json = new JSONObject();
			json.put("_ch", host.appConfig.channel);
			json.put("_build", host.appConfig.buildNumber);
			json.put("_id", _id);
			String jsonString = json.toString();
			// The request body is signed through the "_sfhash" header
			httpClient.addHeader("_sfhash", host.appConfig.sign(jsonString));
			// The response goes to responseHandler, the shared CommentLoadHandler.
			requestHandle = httpClient.post(null, host.appConfig.apiBaseUrl + "comment_read",
					new StringEntity(jsonString, "utf-8"), "text/plain", responseHandler);
		} catch (Exception e) {
			Toast.makeText(host.activity, "请求失败\nError: -1",
					Toast.LENGTH_SHORT).show();
			dismiss();
		}
	}

	@SuppressLint("InflateParams")
	private void initPopup() {
		// Runs once per instance; later calls reuse the same popup and views.
		if (!initialized) {
			httpClient = new AsyncHttpClient();
			imageLoader = ImageLoader.getInstance();
			// Images skip both disk and memory caches; the corner radius is 32.5 dp in pixels,
			// e.g. 65 px at density 2.
			displayOptions = new DisplayImageOptions.Builder()
					.cacheOnDisk(false)
					.cacheInMemory(false)
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new RoundedBitmapDisplayer((int) (32.5D * host.displayMetrics.density)))
					.build();
			LayoutInflater inflater = host.activity.getLayoutInflater();
			View view = LayoutInflater.from(host.activity).inflate(R.layout.comment_popup, null);
			FrameLayout container = (FrameLayout) view.findViewById(R.id.commentPopup);
			container.setOnClickListener(clickListener);
			nightMask = view.findViewById(R.id.globalNight);
			nickView = (TextView) view.findViewById(R.id.commentNick);
			// Caps the nickname at 60% of screen width, e.g. 648 px on a 1080 px wide screen.
			nickView.setMaxWidth((int) (host.displayMetrics.widthPixels * 0.6f));
			vipView = (ImageView) view.findViewById(R.id.commentV);
			dateView = (TextView) view.findViewById(R.id.commentDate);
			commentView = (TextView) view.findViewById(R.id.commentComment);
			floorView = (TextView) view.findViewById(R.id.commentFloor);
			avatarView = (ImageView) view.findViewById(R.id.commentAvatar);
			replyView = (TextView) view.findViewById(R.id.commentReply);
			replyView.setOnClickListener(new ReplyClickListener(this));
			popup = new PopupWindow(host.activity);
			// The popup covers the whole window.
			popup.setWidth(LayoutParams.MATCH_PARENT);
			popup.setHeight(LayoutParams.MATCH_PARENT);
			popup.setContentView(view);
			popup.setBackgroundDrawable(new ColorDrawable(0));
			popup.setOnDismissListener(new DismissListener(this));
			initialized = true;
		}
	}

	public void showById(View parent, int commentId) {
		initPopup();
		if (host.appConfig.globalNight)
			nightMask.setVisibility(View.VISIBLE);
		else
			nightMask.setVisibility(View.GONE);
		// CommentLoadHandler only turns the badge on, so it is cleared here before loading.
		vipView.setVisibility(View.GONE);
		popup.showAtLocation(parent, Gravity.BOTTOM, 10, 10);
		popup.setFocusable(true);
		popup.update(0, 0, -1, -1);
		showing = true;
		loadComment(commentId);
	}
}
