/*
 * On every scroll, updates the visible covers and, for non-history lists that haven't ended, loads
 * the next page once within 100 px of the bottom.
 */
package com.elridex.lkbunko;

import android.view.View;

import com.elridex.lib.MyScrollView;

class ScrollLoadListener implements MyScrollView.OnScrollListener {

	final BookListPage owner;

	ScrollLoadListener(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void onScroll(int x, int y, int oldx, int oldy) {
		owner.updateVisibleCovers();
		if (!owner.loadEnd && owner.requestPath != "history") {
			int height = owner.scrollView.getHeight();
			int scrollY = owner.scrollView.getScrollY();
			int visibleBottom = scrollY + height;
			View content = owner.scrollView.getChildAt(0);
			int totalHeight = content.getMeasuredHeight();
			// Example: scrollY 900 plus height 1000 gives 1900, so content up to 2000 px tall
			// triggers loading.
			if ((visibleBottom + 100) >= totalHeight) {
				owner.loadNextPage();
			}
		}
	}
}
