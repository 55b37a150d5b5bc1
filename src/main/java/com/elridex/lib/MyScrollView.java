/*
 * A ScrollView subclass that forwards every scroll change, after the base class has handled it, to
 * one optional listener. Setting a new listener replaces the old one.
 */
package com.elridex.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each change of its scroll position to its listener.
 */
public class MyScrollView extends ScrollView {
	private OnScrollListener listener;

	public interface OnScrollListener {
		void onScroll(int l, int t, int oldl, int oldt);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		listener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, scroll changes are simply not reported.
		if (listener != null) {
			listener.onScroll(l, t, oldl, oldt);
		}
	}
}
