/*
 * Ties the opacity of the two header views to the vertical scroll position of the detail page.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;

import com.elridex.lib.MyScrollView;

class ScrollAlphaListener implements MyScrollView.OnScrollListener {

	/**
	 * Scratch values that each onScroll call overwrites.
	 */
	float alpha, scrollDp;

	final BookDetailPage page;

	ScrollAlphaListener(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	// Cross-fades the two header views while scrolling between 130dp and 180dp
	@SuppressLint("NewApi") @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        // t is in pixels, and dividing by density gives dp; for example, 310 px at density 2.0 is
        // 155dp.
        scrollDp = t / page.metrics.density;
        if (scrollDp > 130 && scrollDp < 180) {
            // Alpha falls linearly across the 50dp band: at 155dp it is (180 - 155) / 50 = 0.5, so
            // both views are half visible.
            alpha = (180 - scrollDp) / 50;
            page.sbView.setAlpha(alpha);
            page.sbTitleView.setAlpha(1 - alpha);
        } else if (scrollDp >= 180) {
            page.sbView.setAlpha(0f);
            page.sbTitleView.setAlpha(1f);
        } else if (scrollDp <= 130) {
            page.sbView.setAlpha(1f);
            page.sbTitleView.setAlpha(0f);
        }
    }
}
