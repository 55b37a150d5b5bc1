/*
 * Tab header handler that pages the comment page's ViewPager to the messages page at index 2.
 */
package com.elridex.lkbunko;

import android.view.View;

class TabTwoClickListener implements View.OnClickListener {
    final MyCommentPage tabs;

    TabTwoClickListener(MyCommentPage p_tabs) {
        tabs = p_tabs;
    }

    @Override
    public void onClick(View v) {
        tabs.pager.setCurrentItem(2);
    }
}
