/*
 * Slides the top-bar indicator with the pager: its left margin is tabWidth times the fractional
 * page position, and its top margin stays at 52 dp.
 */
package com.elridex.lkbunko;

import android.support.v4.view.ViewPager;

class MainPageChangeListener implements ViewPager.OnPageChangeListener {

	final MainActivity activity;

	MainPageChangeListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Example: position 1 at offset 0.5 with tabWidth 360 gives a left margin of 540 px.
		activity.indicatorParams.setMargins((int) (activity.tabWidth * position + activity.tabWidth * positionOffset), (int)(52 * activity.displayMetrics.density), 0, 0);
		activity.topBarIndicator.setLayoutParams(activity.indicatorParams);
	}

	@Override
	public void onPageSelected(int position) { }
}
