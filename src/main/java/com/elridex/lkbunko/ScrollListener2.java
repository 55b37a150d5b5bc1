/*
 * On every scroll, passes the new top offset to updateAvatars and asks for more replies once the
 * viewport's bottom comes within 100 px of the content's end, unless noMore is set.
 */
package com.elridex.lkbunko;

import com.elridex.lib.MyScrollView;

class ScrollListener2 implements MyScrollView.OnScrollListener {
	final CommentReplyPanel page;

	ScrollListener2(CommentReplyPanel page) {
		this.page = page;
	}

	@Override
	public void onScroll(int l, int t, int oldl, int oldt) {
		page.updateAvatars(t);
		// For example, with content 2000 px tall, a viewport 800 px tall and scrollY 1100: 1100 +
		// 800 + 100 = 2000, which is not less than 2000, so loadMore runs.
		if (page.noMore
				|| page.scrollView.getScrollY() + page.scrollView.getHeight() + 100 
				< page.scrollView.getChildAt(0).getMeasuredHeight()) {
			return;
		}
		page.loadMore();
	}
}
