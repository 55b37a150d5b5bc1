package com.elridex.lkbunko;

import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

class IndexRequestTask implements Runnable {
	final IndexPageView owner;

	IndexRequestTask(IndexPageView p_owner) {
		owner = p_owner;
	}

	@Override
	public void run() {
		owner.refreshLayout.setRefreshing(true);
		try {
			// The body is JSON built by hand: channel goes inside quotes and buildNumber goes in
			// bare, so their text must keep the result valid JSON.
			String params = "{\"_ch\":\"" + owner.appConfig.channel + "\",\"_build\":" + owner.appConfig.buildNumber
					+ "}";
			// The "_sfhash" value comes from the same params string sent as the body below, so the
			// two must change together.
			owner.httpClient.addHeader("_sfhash", owner.appConfig.sign(params));
			owner.httpClient.post(null, owner.appConfig.apiBaseUrl + "index",
					new StringEntity(params, "utf-8"), "text/plain", owner.responseHandler);
		} catch (UnsupportedEncodingException e) {
			// -1 marks a request that could not be built.
			Toast.makeText(owner.activity, "请求失败\nError: -1", Toast.LENGTH_LONG).show();
			owner.refreshLayout.setRefreshing(false);
		}
	}
}
