/*
 * Tab header handler that pages the comment page's ViewPager to the replies page at index 1.
 */
package com.elridex.lkbunko;

import android.view.View;

class TabOneClickListener implements View.OnClickListener {
    final MyCommentPage tabs;

    TabOneClickListener(MyCommentPage p_tabs) {
        tabs = p_tabs;
    }

    @Override
    public void onClick(View v) {
        tabs.pager.setCurrentItem(1);
    }
}
