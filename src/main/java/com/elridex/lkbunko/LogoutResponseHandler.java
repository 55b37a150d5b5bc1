/*
 * Response callback for the logout request. Both success and failure are ignored, so the local
 * logout state does not depend on the server's reply.
 */
package com.elridex.lkbunko;

import org.apache.http.Header;

class LogoutResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final ProfilePage profile;

    LogoutResponseHandler(ProfilePage profilepage) {
        super();
        profile = profilepage;
    }

    @Override
    public void onFailure(int code, Header headers[], byte response[], Throwable error) {
    }

    @Override
    public void onSuccess(int code, Header headers[], byte response[]) {
    	
    }
}
