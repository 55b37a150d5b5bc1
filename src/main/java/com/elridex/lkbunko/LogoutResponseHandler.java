package com.elridex.lkbunko;

import org.apache.http.Header;

class LogoutResponseHandler extends com.a.a.a.g {
    final ProfilePage profile;

    LogoutResponseHandler(ProfilePage profilepage) {
        super();
        profile = profilepage;
    }

    /**
     * Both overrides are empty; nothing is done with the status, headers, body or error passed in.
     */
    @Override
    public void a(int code, Header headers[], byte response[], Throwable error) {
    }

    @Override
    public void a(int code, Header headers[], byte response[]) {
    	
    }
}
