/*
 * Sends one POST of a prepared body, signed with the given _sfhash, on a worker thread. The reply
 * goes to a JsonSuccessHandler bound to this thread object.
 */
package com.elridex.lib;

import org.apache.http.entity.StringEntity;

import com.elridex.lkbunko.BookshelfPage;

/**
 * Fetches the data of a favourited book that the shelf has no data for yet. The reply handler is
 * made in the constructor, on the thread that starts this one, so its callbacks (which save the
 * book and refresh the shelf) run on the main thread.
 */
public class UploadThread extends Thread {
	private String url;
	private String body;
	private String sfhash;
	final BookshelfPage owner;
	private com.loopj.android.http.AsyncHttpResponseHandler handler;

	public UploadThread(String url, String body, String sfhash, BookshelfPage owner) {
		this.url = url;
		this.body = body;
		this.sfhash = sfhash;
		this.owner = owner;
		this.handler = new JsonSuccessHandler(this);
	}

	@Override
	public void run() {
		try {
			// A new client is made for each run, so the header applies only to this request. Any
			// exception while building or posting is swallowed, and then no callback runs.
			com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
			client.addHeader("_sfhash", sfhash);
			client.post(null, url, new StringEntity(body, "utf-8"), "text/plain", handler);
		} catch (Exception e) {
		}
	}
}
