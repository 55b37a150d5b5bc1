/*
 * Handles the book-info HTTP response for a detail page by parsing the body as JSON into the
 * page's bookInfo, optionally through a Traditional Chinese conversion. If the body carries a
 * non-200 "code" field, the JSON cannot be parsed, or the request fails, the handler clears the
 * loading flag, stops the refresh spinner, shows a toast and calls navigator.back(true). On
 * success it stores the download size and first category on the page. It then runs loadBookDetail,
 * either at once or later through ReloadRunnable.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import com.spreada.utils.chinese.ZHConverter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BookInfoResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	final BookDetailPage page;

	BookInfoResponseHandler(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            if (page.settings.readTraditional) {
                try {
                    page.bookInfo = new JSONObject(ZHConverter.convert(new String(responseBody), ZHConverter.TRADITIONAL));
                } catch (Exception e) {
                    // A JSONException thrown here leaves this catch and is handled by the outer
                    // catch, which closes the page.
                    page.bookInfo = new JSONObject(new String(responseBody));
                }
            } else {
                page.bookInfo = new JSONObject(new String(responseBody));
            }
            // A body with no "code" field counts as success, and only an exact "200" string
            // passes.
            if (page.bookInfo.has("code") && !page.bookInfo.getString("code").equals("200")) {
                page.isLoadingBook = false;
                page.refreshLayout.setRefreshing(false);
                if (page.bookInfo.getString("code").equals("404")) {
                    Toast.makeText(
                            page.activity,
                            "所请求的内容不存在" + "\nError: "
                                    + page.bookInfo.getString("code"), Toast.LENGTH_LONG).show();    
                } else {
                    Toast.makeText(
                            page.activity,
                            "服务器错误" + "\nError: "
                                    + page.bookInfo.getString("code"), Toast.LENGTH_LONG).show();
                }
                page.navigator.back(true);
            } else {
                // The size is stored as a Long tag because CacheMenuClickListener casts this tag
                // to Long when it formats the MB label.
                page.cacheAllButton.setTag(R.id.pageBookDownSize, Long.valueOf(page.bookInfo.getLong("size")));
                // Only the first entry of the "cat" array is kept; an empty array throws and takes
                // the error path.
                page.category = page.bookInfo.getJSONArray("cat").getInt(0);
                // Show the detail no earlier than 250 ms after the page was opened
                long diff = System.currentTimeMillis() - page.navigator.lastAnimStart;
                if (diff >= 250) {
                    page.loadBookDetail();
                } else {
                    // Example: if the animation started 100 ms ago, diff is 100 and loadBookDetail
                    // runs after a further 150 ms.
                    page.refreshLayout.postDelayed(new ReloadRunnable(this), (250 - diff));
                }
            }
        } catch (JSONException e) {
            Toast.makeText(page.activity, "网络请求失败，请检查网络连接" + "\nError: -2", Toast.LENGTH_LONG).show();
            page.isLoadingBook = false;
            page.refreshLayout.setRefreshing(false);
            page.navigator.back(true);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Toast.makeText(page.activity, "网络请求失败，请检查网络连接", Toast.LENGTH_LONG).show();
        page.isLoadingBook = false;
        page.refreshLayout.setRefreshing(false);
        page.navigator.back(true);
    }
}
