/*
 * Flips the delete-cache-on-unfavorite setting and updates the checkbox image in the
 * remove-favorite popup to match. It saves the settings at once, so FavoriteClickListener reads
 * the new value.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.widget.ImageView;

class ToggleCheckboxClickListener implements View.OnClickListener {

	final BookDetailPage page;

	ToggleCheckboxClickListener(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void onClick(View v) {
        if (page.settings.deleteCacheOnUnfavorite) {
            page.settings.deleteCacheOnUnfavorite = false;
            ((ImageView) page.removeFavYesButton.getChildAt(1)).setImageResource(R.drawable.checkbox_off);
        } else {
            page.settings.deleteCacheOnUnfavorite = true;
            ((ImageView) page.removeFavYesButton.getChildAt(1)).setImageResource(R.drawable.checkbox_on);
        }
        page.settings.save();
    }
}
