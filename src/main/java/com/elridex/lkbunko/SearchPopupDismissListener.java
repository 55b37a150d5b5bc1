/*
 * Resets the search popup each time it closes: empties the search box, hides the row list and
 * removes its rows, so reopening starts blank.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.widget.PopupWindow;

class SearchPopupDismissListener implements PopupWindow.OnDismissListener {
  final SearchPopup owner;

  SearchPopupDismissListener(SearchPopup owner) {
    this.owner = owner;
  }

  @Override
  public void onDismiss() {
    owner.searchBox.setText("");
    owner.suggestionList.setVisibility(View.GONE);
    owner.suggestionList.removeAllViews();
  }
}
