/*
 * Shows a full-screen popup for writing a comment or reply, and holds the state its listeners,
 * watcher and response handler share. show records the mode and the book, parent and reply ids,
 * builds the views, clears the input and resets sending. After that, the watcher drives the send
 * button, and the response handler reads mode and parentId to decide which pages to refresh.
 * cancelRequest clears sending and cancels any running post.
 */
package com.elridex.lib;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.elridex.lkbunko.R;
import com.elridex.lkbunko.PageNavigator;

public class PostPopup {
	public PageNavigator pageNavigator;
	public PopupWindow popup;
	private TextView sendButton;
	EditText commentInput;
	private TextView titleView;
	private RelativeLayout body;
	private View nightOverlay;
	com.loopj.android.http.AsyncHttpClient client;
	RequestHandle postTask;
	long bookId;
	int parentId;
	int replyId;
	public boolean showing = false;
	public boolean sending = false;
	public boolean initialized = false;
	
	private TextWatcher commentWatcher = new PostCommentWatcher(this);
	/**
	 * Read by PostResponseHandler. 1 refreshes the comment list; 2 refreshes the reply page and
	 * bumps the parent's reply count.
	 */
	int mode = 1;
	private View.OnClickListener cancelListener = new PostPopupCancelListener(this);
	com.loopj.android.http.AsyncHttpResponseHandler responseHandler = new PostResponseHandler(this);
	/**
	 * A label equal to 发送 leaves the input editable, and any other label locks it. Either way the
	 * button turns grey and is disabled.
	 */
	final void setSendButtonState(String s) {
		if (s.equals("发送")) {
			commentInput.setEnabled(true);
		} else {
			commentInput.setEnabled(false);
		}
		sendButton.setText(s);
		sendButton.setTextColor(Color.parseColor("#666666"));
		sendButton.setEnabled(false);
	}
	final void enableSendButton(String s) {
		commentInput.setEnabled(true);
		sendButton.setText(s);
		sendButton.setTextColor(Color.parseColor("#00b08c"));
		sendButton.setEnabled(true);
	}
	@SuppressLint("InflateParams")
	private void createPopup() {
		if (initialized) {
			return;
		}
		client=new com.loopj.android.http.AsyncHttpClient();
		pageNavigator.activity.getLayoutInflater();
		View layout = LayoutInflater.from(pageNavigator.activity).inflate(R.layout.post_popup, null);
		FrameLayout frame = (FrameLayout)(layout.findViewById(R.id.postPopup));
		frame.setOnClickListener(cancelListener);
		body = (RelativeLayout)layout.findViewById(R.id.postBody);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)body.getLayoutParams();
		// Pushes the body down by a fifth of the screen height, for example 384 px on a 1920 px
		// screen.
		params.setMargins(0, (int)(0.2f * pageNavigator.displayMetrics.heightPixels), 0, 0);
		body.setLayoutParams(params);
		nightOverlay = layout.findViewById(R.id.globalNight);
		titleView = (TextView)layout.findViewById(R.id.postTitle);
		sendButton = (TextView)layout.findViewById(R.id.postBu);
		commentInput = (EditText)layout.findViewById(R.id.postComment);
		commentInput.addTextChangedListener(commentWatcher);
		//Send
		sendButton.setOnClickListener(new CommentSendListener(this));
		
		//Create popup
		popup = new PopupWindow(pageNavigator.activity);
		popup.setWidth(LayoutParams.MATCH_PARENT);
		popup.setHeight(LayoutParams.MATCH_PARENT);
		popup.setContentView(layout);
		
		popup.setBackgroundDrawable(new ColorDrawable(0));
		
		popup.setOnDismissListener(new PopupDismissListener(this));
	}
	
	public void hide() {
		popup.dismiss();
	}
	
	public void show(View anchor, String title, long bid, int parent, int reply, int type) {
		createPopup();
		mode = type;
		bookId = bid;
		parentId = parent;
		replyId = reply;
		titleView.setText(title);
		if (pageNavigator.appConfig.globalNight) {
			nightOverlay.setVisibility(View.VISIBLE);
		} else {
			nightOverlay.setVisibility(View.GONE);
		}
		popup.showAtLocation(anchor, Gravity.BOTTOM, 10, 10);
		// Focus set after showing takes effect only through the update that follows. That update
		// moves the popup to 0,0 and keeps its size (-1).
		popup.setFocusable(true);
		popup.update(0, 0, -1, -1);
		showing = true;
		sending = false;
		setSendButtonState("发送");
		// Clearing the text fires the watcher, which at length 0 keeps send disabled.
		commentInput.setText("");
		// Posted through the input view, so ShowKeyboardTask runs later on the UI thread, after
		// the popup is shown.
		commentInput.post(new ShowKeyboardTask(this));
	}
	
	public void cancelRequest() {
		sending = false;
		try {
			// Any exception, including one from a null postTask, is ignored.
			postTask.cancel(true);
		} catch (Exception e) {}
	}
	
}
