/*
 * Login button handler on the personal page; each tap calls showLogin on the page's login panel.
 */
package com.elridex.lkbunko;

import android.view.View;

class MyLoginClickListener implements View.OnClickListener {
    final MyPage page;

    MyLoginClickListener(MyPage p_page) {
        page = p_page;
    }

    @Override
    public void onClick(View v) {
        page.loginPage.showLogin();
    }
}
