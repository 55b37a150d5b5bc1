/*
 * Menu click handler on the personal page that opens its about page; the switch is skipped
 * mid-animation.
 */
package com.elridex.lkbunko;

import android.view.View;

class MyAboutusClickListener implements View.OnClickListener {
    final MyPage page;

    MyAboutusClickListener(MyPage p_page) {
        page = p_page;
    }

    @Override
    public void onClick(View v) {
        page.aboutusPage.show();
    }
}
