/*
 * Starts a nickname save when the keyboard's Done action fires. Returning false leaves the event
 * unconsumed, so the editor's default handling for that action still runs.
 */
package com.elridex.lkbunko;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class NickEditorActionListener implements TextView.OnEditorActionListener{
	
	final NickPage page;
	
	NickEditorActionListener(NickPage p){
		this.page = p;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
        	page.save();
        }
        return false;
	}
	
}
