/*
 * Tab header handler that returns the comment page's ViewPager to the posts page at index 0.
 */
package com.elridex.lkbunko;

import android.view.View;

class TabZeroClickListener implements View.OnClickListener {
    final MyCommentPage tabs;

    TabZeroClickListener(MyCommentPage p_tabs) {
        tabs = p_tabs;
    }

    @Override
    public void onClick(View v) {
        tabs.pager.setCurrentItem(0);
    }
}
