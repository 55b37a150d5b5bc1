/*
 * Settings menu handler on the personal page; each tap shows the settings panel held by the page.
 */
package com.elridex.lkbunko;

import android.view.View;

class MySettingClickListener implements View.OnClickListener {
    final MyPage page;

    MySettingClickListener(MyPage p_page) {
        page = p_page;
    }

    @Override
    public void onClick(View v) {
        page.settingPage.show();
    }
}
