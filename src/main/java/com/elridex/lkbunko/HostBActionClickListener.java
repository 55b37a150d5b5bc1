package com.elridex.lkbunko;

import android.view.View;

/**
 * Click listener that opens the register page on any tap.
 */
class HostBActionClickListener implements View.OnClickListener {
    final LoginPanel host;

    HostBActionClickListener(LoginPanel p_host) {
        host = p_host;
    }

    @Override
    public void onClick(View v) {
        host.registerPanel.show();
    }
}
