/*
 * Response handler that ignores both success and failure, so the request's outcome causes no
 * change; the MyCommentPage it holds is not read.
 */
package com.elridex.lkbunko;

import org.apache.http.Header;

class EmptyResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler{
	
	final MyCommentPage fragment;
	
	EmptyResponseHandler(MyCommentPage h){
		this.fragment = h;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {}
	
}
