/*
 * Scroll hook for SpecialListView: refreshes the recycled cover images on each scroll, then asks
 * for the next page near the bottom.
 */
package com.elridex.lkbunko;

import com.elridex.lib.MyScrollView;

class ScrollChangeListener implements MyScrollView.OnScrollListener 
{
	final SpecialListView owner;
	
	ScrollChangeListener(SpecialListView def)
	{
		owner = def;
	}
	
	@Override
	public void onScroll(int l, int t, int oldl, int oldt)
	{
		owner.updateVisibleImages();
		// Fires once the bottom of the content is within 100 px of the viewport's lower edge;
		// loadNextPage ignores repeats while loadingMore is set.
		if(!owner.noMoreData && owner.scrollView.getScrollY() + owner.scrollView.getHeight() + 100 >= 
				owner.scrollView.getChildAt(0).getMeasuredHeight()) //到底加載下一頁
		{
			owner.loadNextPage();
		}
	}
}
