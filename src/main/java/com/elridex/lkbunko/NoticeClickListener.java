/*
 * Opens the address held in string resource notice_sub_online_ex with an ACTION_VIEW intent.
 * startActivity throws if no installed app can handle it.
 */
package com.elridex.lkbunko;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class NoticeClickListener implements View.OnClickListener{
	
	final NoticePage page;
	
	NoticeClickListener(NoticePage p){
		this.page = p;
	}

	@Override
	public void onClick(View v) {
        Uri uri = Uri.parse(page.pageHost.activity.getResources().getString(R.string.notice_sub_online_ex));
        Intent sponsor = new Intent("android.intent.action.VIEW", uri);
        page.pageHost.activity.startActivity(sponsor);
	}
	
}
