/*
 * Closes the search popup's window when the attached view is clicked.
 */
package com.elridex.lkbunko;

import android.view.View;

class DismissClickListener2 implements View.OnClickListener {
	final SearchPopup outer;

	DismissClickListener2(SearchPopup outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View view) {
		outer.popup.dismiss();
	}
}
