/*
 * Receives a list page from the server, converts it to traditional Chinese when readTraditional is
 * set, and stores it in savedState and loadedItems before rendering. Rendering waits until 250 ms
 * after pageStack.lastAnimStart. Failures show a toast, stop the refresh spinner and, during a
 * refresh, go back a page; network failures also step loadSkip back one page.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import com.spreada.utils.chinese.ZHConverter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ListResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	final BookListPage owner;

	ListResponseHandler(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			// The loading-more placeholder is removed before parsing, so it goes away even if the
			// body is bad.
			owner.loadingMore = false;
			owner.gridLayout.removeView(owner.loadingView);
		} catch (Exception e) { }

		try {
			if (owner.pageStack.appConfig.readTraditional) {
				try {
					owner.savedState = new JSONObject(ZHConverter.convert(new String(responseBody), ZHConverter.TRADITIONAL));
				} catch (Exception e) {
					owner.savedState = new JSONObject(new String(responseBody));
				}
			} else {
				owner.savedState = new JSONObject(new String(responseBody));
			}
			if (owner.savedState.has("code") && !owner.savedState.getString("code").equals("200")) {
				Toast.makeText(owner.activity, "服务器错误\nError: " + owner.savedState.getString("code"), Toast.LENGTH_LONG).show();
				owner.pullEnabled = false;
				owner.refreshLayout.setRefreshing(false);
			} else {
				owner.loadedItems = owner.savedState.getJSONArray("data");
				owner.lastLoadTime = owner.savedState.getLong("update");

				if (owner.listType == "booklist") {
					owner.titleView.setText(owner.savedState.getString("booklisttitle"));
				}

				// Example: a reply arriving 100 ms after the animation started is shown 150 ms
				// later; at 250 ms or more it is shown at once.
				long elapsed = System.currentTimeMillis() - owner.pageStack.lastAnimStart;
				if (elapsed >= 250) {
					owner.showLoadedItems();
				} else {
					owner.refreshLayout.postDelayed(new DelayedReloadRunnable(this), 250 - elapsed);
				}

				owner.refreshLayout.setEnabled(false);
				owner.pullEnabled = false;
				owner.refreshLayout.setRefreshing(false);
			}
		} catch (JSONException e) {
			if (owner.refreshing) owner.pageStack.back(true);
			Toast.makeText(owner.activity, "网络请求失败，请检查网络连接\nError: -2", Toast.LENGTH_LONG).show();
			owner.pullEnabled = false;
			owner.refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Toast.makeText(owner.activity, "网络请求失败，请检查网络连接", Toast.LENGTH_LONG).show();
		owner.pullEnabled = false;
		owner.refreshLayout.setRefreshing(false);
		if (owner.refreshing) owner.pageStack.back(true);
		try {
			owner.loadingMore = false;
			// Steps loadSkip back by pageSize, e.g. 40 with pageSize 20 becomes 20, and the max
			// clamps it at zero.
			owner.loadSkip -= owner.pageSize;
			owner.loadSkip = Math.max(0, owner.loadSkip);
			owner.gridLayout.removeView(owner.loadingView);
		} catch (Exception e) { }
	}
}
