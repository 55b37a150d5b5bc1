/*
 * Serves three pre-built views from the activity's pages array to a ViewPager. Each page's view is
 * added on instantiate and removed on destroy, and the view itself is the page's key object.
 */
package com.elridex.lkbunko;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class MainPagerAdapter extends PagerAdapter {
	final MainActivity activity;
	MainPagerAdapter(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public int getCount() {
		// Positions 0 to 2 index activity.pages, so the array needs at least three entries.
		return 3;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the view itself as the key.
		return view == object;
	}
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(activity.pages[position]);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(activity.pages[position]);
		return activity.pages[position];
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}
}
