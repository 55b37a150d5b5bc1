/*
 * Click listener on the save button that calls NickPage.save.
 */
package com.elridex.lkbunko;

import android.view.View;

class NickSaveClickListener implements View.OnClickListener{
	
	final NickPage page;
	
	NickSaveClickListener(NickPage p){
		this.page = p;
	}
	
	@Override
	public void onClick(View v) {
		page.save();
	}
	
}
