package com.elridex.lkbunko;

import com.elridex.lib.MyScrollView;

class ScrollListener2 implements MyScrollView.OnScrollListener {
	final CommentReplyPanel page;

	ScrollListener2(CommentReplyPanel page) {
		this.page = page;
	}

	@Override
	public void onScroll(int n, int n2, int n3, int n4) {
		page.updateAvatars(n2);
		// More replies load once the viewport bottom is within 100 px of the content's measured
		// height, unless noMore is set.
		if (page.noMore
				|| page.scrollView.getScrollY() + page.scrollView.getHeight() + 100 
				< page.scrollView.getChildAt(0).getMeasuredHeight()) {
			return;
		}
		page.loadMore();
	}
}
