/*
 * Compares the server's reported splash version with the stored one and downloads from the reply's
 * url only when the server's version is higher.
 */
package com.elridex.lkbunko;

import org.apache.http.Header;
import org.json.JSONObject;

class UpdateCheckResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	final MainActivity activity;

	UpdateCheckResponseHandler(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            JSONObject response = new JSONObject(new String(responseBody));
            // A parse error, a missing field or an exception from the download call is ignored,
            // and request failures do nothing.
            if (response.getInt("ver") > activity.appSettings.splashVersion) {
                activity.storage.downloadSplash(response.getString("url"), response.getInt("ver"));
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}
}
