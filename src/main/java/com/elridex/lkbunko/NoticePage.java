/*
 * Shows a notice screen. show, which is skipped while the host animates, builds the layout into
 * the host container on first use and then switches to it. Tapping the noticeTG area opens a link
 * through NoticeClickListener.
 */
package com.elridex.lkbunko;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public class NoticePage{
	
	private RelativeLayout noticeRoot;
	public boolean inited = false;
	public View view;
	public PageNavigator pageHost;
	
	/**
	 * Guarded by inited, so the view is inflated and added to the container only once and later
	 * calls reuse it.
	 */
	private void initViews(){
		if(!inited){
			pageHost.activity.getLayoutInflater();
			View pageView = LayoutInflater.from(pageHost.activity).inflate(R.layout.page_notice, pageHost.container, false);
            pageHost.container.addView(pageView);
			pageView.findViewById(R.id.statusBarBackground).getLayoutParams().height = pageHost.statusBarHeight;
			this.view = pageView;
			
			this.noticeRoot = (RelativeLayout) pageView.findViewById(R.id.noticeTG);
            noticeRoot.setOnClickListener(new NoticeClickListener(this));
			
			inited = true;
		}
	}
	
	public void show(){
		if(!pageHost.isAnimating()){
			initViews();
			pageHost.switchPage(this.view, "Pnotice");
		}
	}
	
}
