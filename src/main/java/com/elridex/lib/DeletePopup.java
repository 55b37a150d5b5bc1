/*
 * Shows a full-screen confirmation popup for deleting the comment at a given list position. show
 * stores the position, builds the views and listeners, and matches the night overlay to the app
 * setting before displaying the popup. Confirming asks the comment page to delete that position;
 * cancelling or tapping the frame only hides the popup, and any dismissal clears showing.
 */
package com.elridex.lib;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elridex.lkbunko.R;
import com.elridex.lkbunko.PageNavigator;

public class DeletePopup {
	private TextView okButton;
	private TextView cancelButton;
	public PageNavigator pageNavigator;
	public PopupWindow popup;
	private View nightOverlay;
	/**
	 * Position of the comment to delete. show sets it and the confirm listener reads it after
	 * hiding.
	 */
	int position = 0;
	public boolean showing = false;
	public boolean initialized = false;
	
	private View.OnClickListener cancelClickListener = new DeletePopupCancelListener(this);
	
	public DeletePopup(PageNavigator navigator) {
		this.pageNavigator = navigator;
	}
	
	@SuppressLint("InflateParams")
	private void createPopup() {
		// When initialized is false, each call inflates a fresh layout and replaces popup and the
		// view fields.
		if (initialized) {
			return;
		}
		
		pageNavigator.activity.getLayoutInflater();
		View layout = LayoutInflater.from(pageNavigator.activity).inflate(R.layout.mc_delete_popup, null);
		FrameLayout frame = (FrameLayout)(layout.findViewById(R.id.mcDeletePopup));
		frame.setOnClickListener(cancelClickListener);
		
		nightOverlay = layout.findViewById(R.id.globalNight);
		
		okButton = (TextView)layout.findViewById(R.id.mcDeleteOk);
		okButton.setOnClickListener(new DeletePopupConfirmListener(this));
		cancelButton = (TextView)layout.findViewById(R.id.mcDeleteCancel);
		cancelButton.setOnClickListener(cancelClickListener);
		
		//Create popup
		popup = new PopupWindow(pageNavigator.activity);
		popup.setWidth(LayoutParams.MATCH_PARENT);
		popup.setHeight(LayoutParams.MATCH_PARENT);
		popup.setContentView(layout);
		
		// A fully transparent background, so only the inflated layout shows.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		
		popup.setOnDismissListener(new DeletePopupDismissListener(this));
	}
	
	public void hide() {
		popup.dismiss();
	}
	
	public void show(View anchor, int pos) {
		this.position = pos;
		createPopup();
		if (pageNavigator.appConfig.globalNight) {
			nightOverlay.setVisibility(View.VISIBLE);
		} else {
			nightOverlay.setVisibility(View.GONE);
		}
		popup.showAtLocation(anchor, Gravity.BOTTOM, 10, 10);
		// Focus set on a popup that is already showing only applies after an update call. The
		// update here moves the popup to 0,0 and keeps its size (-1).
		popup.setFocusable(true);
		popup.update(0, 0, -1, -1);
		showing = true;
	}
	
}
