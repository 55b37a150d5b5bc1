/*
 * Click handler for the login panel's action button; any tap submits the login form through the
 * panel.
 */
package com.elridex.lkbunko;

import android.view.View;

class HostActionClickListener implements View.OnClickListener {
    final LoginPanel host;

    HostActionClickListener(LoginPanel p_host) {
        host = p_host;
    }

    @Override
    public void onClick(View v) {
        host.submitLogin();
    }
}
