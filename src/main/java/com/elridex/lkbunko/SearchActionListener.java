/*
 * Runs the box search when the keyboard's search action fires, and ignores other editor actions.
 */
package com.elridex.lkbunko;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchActionListener implements TextView.OnEditorActionListener {
	final SearchPopup outer;

	SearchActionListener(SearchPopup outer) {
		this.outer = outer;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_SEARCH) {
			outer.searchFromBox();
		}
		// Returning false lets the editor's default handling run after the search.
		return false;
	}
}
