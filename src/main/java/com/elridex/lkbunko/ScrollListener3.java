/*
 * Forwards every scroll of the download list to updateVisibleCovers, which loads covers for the
 * rows now in view.
 */
package com.elridex.lkbunko;

import com.elridex.lib.MyScrollView;

class ScrollListener3 implements MyScrollView.OnScrollListener {
	final DownloadPage owner;

	ScrollListener3(DownloadPage downloadPage) {
		this.owner = downloadPage;
	}
	@Override
	public void onScroll(int dx, int dy, int oldx, int oldy) {
		owner.updateVisibleCovers();
	}
}
