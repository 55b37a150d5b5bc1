/*
 * After each edit of SearchPopup's search box, chooses between asking for suggestions and showing
 * the history list, reading the box through the popup rather than from the edited text.
 */
package com.elridex.lkbunko;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Asks the server for suggestions while the box has text, and shows the search history again once
 * it is empty.
 */
class SearchTextWatcher implements TextWatcher {
  final SearchPopup owner;

  SearchTextWatcher(SearchPopup owner) {
    this.owner = owner;
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Every non-empty edit sends a new request, so typing a word letter by letter makes one
    // request per letter.
    if (owner.searchBox.getText().length() > 0) {
      owner.requestSuggestions();
    } else {
      // Drops the rows of the last suggestions, which showHistory keeps when there is no history.
      owner.suggestionList.removeAllViews();
      owner.showHistory();
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
