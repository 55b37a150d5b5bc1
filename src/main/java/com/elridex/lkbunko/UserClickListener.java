/*
 * A click on the user name opens the account panel for logged-in users and the login panel for
 * guests, judged by the session's logined flag at click time.
 */
package com.elridex.lkbunko;

import android.view.View;

class UserClickListener implements View.OnClickListener {

    UserClickListener(BookshelfPage host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (host.userSession.logined) {
            host.accountPanel.show();
        } else {
            host.guestPanel.showLogin();
        }
    }

    private final BookshelfPage host;
}
