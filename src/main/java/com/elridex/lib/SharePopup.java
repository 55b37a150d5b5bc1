/*
 * Builds one full-screen PopupWindow of share targets on first use and reuses it for every later
 * show. show sets the global night overlay each time before displaying. onClick sends a tapped
 * target to the social share library, or copies text to the clipboard, using texts held in the
 * settings object, and then closes the popup. A click from any view outside the popup opens it, so
 * outside buttons can share this listener. dismiss, dismissPopups and reset all just close the
 * popup, and do nothing if it was never built.
 */
package com.elridex.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.umeng.socialize.SocialShare;
import com.elridex.lkbunko.BookDetailPage;
import com.elridex.lkbunko.ChapterSelector;
import com.elridex.lkbunko.PageNavigator;
import com.elridex.lkbunko.R;

/**
 * Full-screen share popup of the book page and the reader. It shares the texts BookDetailPage
 * puts in the settings when a book loads. The reader's share button hands its click to onClick.
 */
public class SharePopup implements View.OnClickListener {
	public PageNavigator pageNavigator;
	public BookDetailPage bookPage;
	public ChapterSelector reader;
	private Activity context;
	private Settings2 settings;
	private PopupWindow popup;
	private View nightOverlay;
	
	public SharePopup(Activity a, Settings2 s) {
		this.context = a;
		this.settings = s;
	}
	
	@SuppressLint("InflateParams")
	private void createPopup() {
		// Once built, the popup is reused, so its listeners and the overlay reference are set only
		// once.
		if (popup != null) {
			return;
		}
		View layout = LayoutInflater.from(context).inflate(R.layout.share_popup, null);
		// Tapping the area outside the share buttons closes the popup.
		layout.findViewById(R.id.sharePopup).setOnClickListener(this);
		layout.findViewById(R.id.shareWeixin).setOnClickListener(this);
		layout.findViewById(R.id.sharePyq).setOnClickListener(this);
		layout.findViewById(R.id.shareQq).setOnClickListener(this);
		layout.findViewById(R.id.shareQzone).setOnClickListener(this);
		layout.findViewById(R.id.shareWeibo).setOnClickListener(this);
		layout.findViewById(R.id.shareCopy).setOnClickListener(this);
		nightOverlay = layout.findViewById(R.id.globalNight);
		
		popup = new PopupWindow(context);
		popup.setWidth(LayoutParams.MATCH_PARENT);
		popup.setHeight(LayoutParams.MATCH_PARENT);
		popup.setContentView(layout);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		// Dismiss events go to PopupDismissListener2, which gets this object.
		popup.setOnDismissListener(new PopupDismissListener2(this));
	}
	
	public void show(View anchor) {
		createPopup();
		// globalNight is checked on every show, so a change takes effect the next time the popup
		// opens.
		if (settings.globalNight) {
			nightOverlay.setVisibility(View.VISIBLE);
		} else {
			nightOverlay.setVisibility(View.GONE);
		}
		// Focusable is set after showing, and update(0, 0, -1, -1) applies it without moving or
		// resizing the window, because -1 keeps the current width and height.
		popup.showAtLocation(anchor, Gravity.BOTTOM, 10, 10);
		popup.setFocusable(true);
		popup.update(0, 0, -1, -1);
	}
	
	/**
	 * A share target shares and closes the popup; any other view outside the popup opens it.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.shareWeixin) {
			// Every target except Weibo and copy shares the same title, content, URL and image
			// from the settings.
			SocialShare.share(context, "weixin", settings.shareTitle, settings.shareContent, settings.shareUrl, settings.shareImageUrl);
		} else if (id == R.id.sharePyq) {
			SocialShare.share(context, "pyq", settings.shareTitle, settings.shareContent, settings.shareUrl, settings.shareImageUrl);
		} else if (id == R.id.shareQq) {
			SocialShare.share(context, "qq", settings.shareTitle, settings.shareContent, settings.shareUrl, settings.shareImageUrl);
		} else if (id == R.id.shareQzone) {
			SocialShare.share(context, "qzone", settings.shareTitle, settings.shareContent, settings.shareUrl, settings.shareImageUrl);
		} else if (id == R.id.shareWeibo) {
			// The Weibo text already carries the link.
			SocialShare.share(context, "weibo", settings.shareTitle, settings.weiboText, settings.shareUrl, settings.shareImageUrl);
		} else if (id == R.id.shareCopy) {
			((android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(settings.copyText);
			Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
		} else if (id != R.id.sharePopup) {
			show(v);
			return;
		}
		// Reached after any share, after a copy, and after a tap on the backdrop.
		dismiss();
	}
	
	public void dismiss() {
		if (popup != null) {
			popup.dismiss();
		}
	}
	
	public void dismissPopups() {
		dismiss();
	}
	
	public void reset() {
		dismiss();
	}
}
