/*
 * On a swipe-to-refresh, keeps the spinner shown and requests the index again, and the response
 * handler hides the spinner when the reply arrives.
 */
package com.elridex.lkbunko;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener3 implements SwipeRefreshLayout.OnRefreshListener {
	final IndexPageView owner;

	RefreshListener3(IndexPageView p_owner) {
		owner = p_owner;
	}

	@Override
	public void onRefresh() {
		owner.refreshLayout.setRefreshing(true);
		owner.requestData();
	}
}
