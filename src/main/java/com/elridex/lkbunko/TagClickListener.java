/*
 * Searches for the clicked view's tag as text; a null tag becomes the string null through
 * concatenation.
 */
package com.elridex.lkbunko;

import android.view.View;

class TagClickListener implements View.OnClickListener {
	final SearchPopup outer;

	TagClickListener(SearchPopup outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View view) {
		outer.performSearch("" + view.getTag());
	}
}
