package com.elridex.lkbunko;

import android.view.View;

/**
 * Click listener that opens the forgotten-password page on any tap.
 */
class HostDActionClickListener implements View.OnClickListener {
    final LoginPanel host;

    HostDActionClickListener(LoginPanel p_host) {
        host = p_host;
    }

    @Override
    public void onClick(View v) {
        host.forgetPanel.show();
    }
}
