/*
 * Serves the comment page's three prebuilt tab views to the ViewPager, adding and removing the
 * same instances rather than creating new ones.
 */
package com.elridex.lkbunko;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class TabPagerAdapter extends PagerAdapter {
    final MyCommentPage tabs;

    TabPagerAdapter(MyCommentPage p_tabs) {
        tabs = p_tabs;
    }

    @Override
    public int getCount() {
        // Fixed at three, so tabs.pages must hold at least three views.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as its key object.
        return view == (object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(tabs.pages[position]);
        return tabs.pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(tabs.pages[position]);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }
}
