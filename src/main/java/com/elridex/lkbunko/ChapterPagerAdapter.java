/*
 * Feeds the reader's pager with page views taken straight from pageViews by position; each view is
 * its own item key.
 */
package com.elridex.lkbunko;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class ChapterPagerAdapter extends PagerAdapter {
    final ChapterSelector reader;

    ChapterPagerAdapter(ChapterSelector readercontroller) {
        super();
        reader = readercontroller;
    }

    public void destroyItem(ViewGroup viewgroup, int position, Object obj) {
        try { viewgroup.removeView(reader.pageViews.get(position)); } catch(Exception e) { }
    }

    /**
     * Uses shownPageCount, not pageViews.size(), so pages added by the render task stay hidden until
     * the handler updates the count and notifies.
     */
    public int getCount() {
        return reader.shownPageCount;
    }

    /**
     * The default keeps every existing item where it is, so notifyDataSetChanged only extends the
     * count and does not rebuild pages already attached.
     */
    public int getItemPosition(Object obj) {
        return super.getItemPosition(obj);
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public Object instantiateItem(ViewGroup viewgroup, int position) {
    	viewgroup.addView(reader.pageViews.get(position));
        return reader.pageViews.get(position);
    }

    /**
     * instantiateItem returns the page view itself as the key, so an identity comparison matches
     * them.
     */
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
