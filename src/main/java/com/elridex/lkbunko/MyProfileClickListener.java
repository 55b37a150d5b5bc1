/*
 * Tapping the profile header on the personal page shows the profile page through the page's
 * profilePage field.
 */
package com.elridex.lkbunko;

import android.view.View;

class MyProfileClickListener implements View.OnClickListener {
    final MyPage page;

    MyProfileClickListener(MyPage p_page) {
        page = p_page;
    }

    @Override
    public void onClick(View v) {
        page.profilePage.show();
    }
}
