/*
 * Handles the book-info reply for the long-pressed book. It parses the JSON, saves the index, adds
 * the book to the bookshelf and queues its cover, then queues one download per volume when
 * downloadMode is set. Each parse or step failure, and any HTTP failure, ends in
 * owner.showLoadFailed.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BookInfoHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	final BookListPage owner;

	BookInfoHandler(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		JSONObject info;
		long bookid;
		String bookCover;
		try {
			info = new JSONObject(new String(responseBody));
			bookid = info.getLong("_id");
			bookCover = info.getString("cover");
			// A body without "code" counts as success, as does code "200"; any other code shows
			// the failure view.
			if (!info.has("code") || info.getString("code").equals("200")) {
				try {
					owner.downloadManager.saveBookIndex(info.toString(), bookid);
					owner.bookshelf.addBook(bookid, bookCover, info.getString("name"),
						info.getString("nstv"), info.getString("nstc"), info.getLong("update"));
					owner.downloadManager.queueCover(bookid, -1L, bookCover);
					if (owner.downloadMode) {
						JSONArray volumes = info.getJSONArray("vols");
						int volcount = volumes.length();
						for (int i = 0; i < volcount; ++i) {
							JSONObject vol = volumes.getJSONObject(i);
							// Each download key joins book id, volume id, "rankname name" and size
							// with "|||", e.g. "12|||34|||Vol 1 Title|||5678".
							owner.downloadManager.addDownload(bookid + "|||" + vol.getLong("_id") + "|||" + vol.getString("rankname") + " "
								+ vol.getString("name") + "|||" + vol.getLong("size"), info.getString("name"), bookCover);
						}
						owner.listPopup.dismiss();
						Toast.makeText(owner.activity, info.getString("name") + "\n" + "已加入下载", Toast.LENGTH_SHORT)
							.show();
					} else {
						owner.listPopup.dismiss();
						Toast.makeText(owner.activity, info.getString("name") + "\n" + "已收藏", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					owner.showLoadFailed();
				}
				// Cleared after the inner block whether it succeeded or failed; the non-200 and
				// outer parse paths leave loading as it was.
				owner.loading = false;
			} else {
				owner.showLoadFailed();
			}
		} catch (JSONException e) {
			owner.showLoadFailed();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		owner.showLoadFailed();
	}
}
