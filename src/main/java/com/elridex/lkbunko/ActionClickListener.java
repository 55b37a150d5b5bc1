/*
 * Runs the search popup's box search when the attached view is clicked, and holds no state of its
 * own.
 */
package com.elridex.lkbunko;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
	final SearchPopup outer;

	ActionClickListener(SearchPopup outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View view) {
		outer.searchFromBox();
	}
}
