/*
 * Toggles the book's favorite state on tap. For a book already favorited, it opens a confirmation
 * popup instead of removing the book. The popup gets a night overlay that follows the global night
 * setting, and a checkbox that shows whether cache is deleted on unfavorite. Otherwise it saves
 * the book index, adds the book to the favorite store, queues the cover and greys out the button.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

class CollectClickListener implements View.OnClickListener {
    final BookDetailPage owner;

    CollectClickListener(BookDetailPage o) {
        owner = o;
    }

    @Override
    public void onClick(View v) {
        if (owner.isFavorite) {
            owner.active = true;

            if (owner.settings.globalNight) {
                owner.removeFavNightOverlay.setVisibility(View.VISIBLE);
            } else {
                owner.removeFavNightOverlay.setVisibility(View.GONE);
            }

            owner.removeFavPopup.showAtLocation(v, Gravity.BOTTOM, 10, 10);
            // Passing -1 for width and height keeps the popup's current size.
            owner.removeFavPopup.update(0, 0, -1, -1);
            owner.removeFavPopup.setFocusable(true);
            if (owner.settings.deleteCacheOnUnfavorite) {
                ((ImageView) owner.removeFavYesButton.getChildAt(1)).setImageResource(R.drawable.checkbox_on);
            } else {
                ((ImageView) owner.removeFavYesButton.getChildAt(1)).setImageResource(R.drawable.checkbox_off);
            }
        } else {
            // Scroll offsets are removed before the book info is saved as the index.
            owner.bookInfo.remove("scrollX");
            owner.bookInfo.remove("scrollY");

            owner.cacheStore.saveBookIndex(owner.bookInfo.toString(), owner.bookId);
            // A missing or mistyped field silently skips the favorite-store entry, yet the button
            // still switches to its favorited state.
            try {
                owner.favoriteStore.addBook(owner.bookId, owner.coverUrl, owner.bookInfo.getString("name"), owner.bookInfo.getString("nstv"), owner.bookInfo.getString("nstc"), owner.bookInfo.getLong("update"));
            } catch (Exception e) {
            }

            owner.cacheStore.queueCover(owner.bookId, -1L, owner.coverUrl);

            owner.favButton.setBackgroundResource(R.drawable.bu_disable);
            owner.favButton.setTextColor(Color.parseColor("#9fa0a0"));
            owner.favButton.setText("已收藏");
            owner.isFavorite = true;
        }
    }
}
