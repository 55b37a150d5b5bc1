/*
 * Keeps the comment page's tab indicator under the pager and loads the replies or messages tab the
 * first time it is selected with an empty list, resetting that tab's offsets and flags before
 * requesting.
 */
package com.elridex.lkbunko;

import android.support.v4.view.ViewPager;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final MyCommentPage tabs;

    TabPageChangeListener(MyCommentPage p_tabs) {
        tabs = p_tabs;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPix) {
        // Indicator offset is width times the fractional position: with width 120 px, position 1
        // and offset 0.5 the left margin is 180 px.
        tabs.indicatorParams.setMargins((int)(tabs.indicatorWidth * position + tabs.indicatorWidth * positionOffset), 0, 0, 0);
        tabs.tabIndicator.setLayoutParams(tabs.indicatorParams);
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 1) {
            // An empty list marks a first load; the spinner is posted so it starts after this
            // callback.
            if (tabs.replyList.getChildCount() < 1) {
                tabs.pendingReset[1] = true;
                tabs.replyRefresh.post(new TabOneRefreshRunnable(this));
                tabs.lastSkip[1] = 0;
                tabs.skip[1] = 0;
                tabs.needRefresh[1] = true;
                tabs.endReached[1] = false;
                tabs.requestReplies();
            }
        } else if (position == 2) {
            if (tabs.messageList.getChildCount() < 1) {
                tabs.pendingReset[2] = true;
                tabs.messageRefresh.post(new TabTwoRefreshRunnable(this));
                tabs.lastSkip[2] = 0;
                tabs.skip[2] = 0;
                tabs.needRefresh[2] = true;
                tabs.endReached[2] = false;
                tabs.requestMessages();
            }
        }
    }
}
