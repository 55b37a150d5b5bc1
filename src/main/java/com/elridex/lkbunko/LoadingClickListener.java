/*
 * Opens the comment-reply page with placeholder text and id 0 for the clicked view. The view's
 * readerLocal tag must hold an Integer, or the cast fails.
 */
package com.elridex.lkbunko;

import android.view.View;

class LoadingClickListener implements View.OnClickListener{
	
	final MyCommentPage fragment;
	
	LoadingClickListener(MyCommentPage f){
		this.fragment = f;
	}
	
	@Override
	public void onClick(View v) {
		fragment.host.commentReplyPage.open(0L, (Integer)v.getTag(R.id.readerLocal), "Loading...", "...", "", "正在加载", "?", "https://errorpage.example/app-404", false, false);
	}

}
