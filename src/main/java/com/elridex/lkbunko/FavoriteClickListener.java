/*
 * Confirms removal from favorites: resets the button to its add state and removes the book from
 * the favorites store, passing the delete-cache setting. It also clears cacheStore's current book
 * id and closes the confirm popup.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.View;

class FavoriteClickListener implements View.OnClickListener {

	final BookDetailPage page;

	FavoriteClickListener(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void onClick(View v) {
        page.favButton.setBackgroundResource(R.drawable.favbu);
        page.favButton.setTextColor(Color.parseColor("#40b376"));
        page.favButton.setText("收藏");
        page.isFavorite = false;
        page.favoriteStore.removeBook(page.bookId, page.settings.deleteCacheOnUnfavorite);
        page.cacheStore.currentBookId = 0;
        page.removeFavPopup.dismiss();
        page.active = false;
    }
}
