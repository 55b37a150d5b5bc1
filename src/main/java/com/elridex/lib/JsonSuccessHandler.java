/*
 * Handles an upload response by parsing the body as JSON. Unless it carries a code other than
 * "200", it stores the body as the book index, queues its cover, clears the faved flag and
 * refreshes the owner.
 */
package com.elridex.lib;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class JsonSuccessHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	final UploadThread outer;

	JsonSuccessHandler(UploadThread request) {
		this.outer = request;
	}

	@Override
	public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {
		try {
			String body = new String(responseBody);
			JSONObject json = new JSONObject(body);
			// A present code other than "200" means the request failed.
			if ((json.has("code")&& (!json.getString("code").equals("200"))))
				return;
			// A missing _id or cover throws JSONException, which is swallowed, and every step
			// after the throw is skipped.
			long id = json.getLong("_id");

			outer.owner.downloadManager.saveBookIndex(body, id);
			outer.owner.downloadManager.queueCover(id, -1, json.getString("cover"));
			outer.owner.bookRepository.clearFaved(id);
			outer.owner.refresh();
			return;
		} catch (JSONException e) {
		}

	}

	@Override
	public void onFailure(int statusCode,Header[] headers, byte[] responseBody, Throwable error) {
	}
}
