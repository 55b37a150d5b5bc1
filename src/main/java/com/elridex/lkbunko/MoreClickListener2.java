/*
 * Routes a tap on a group's more link: the type "speical" loads the special page, and any other
 * type opens that list with the group's mid, e.g. openList("syscat", 1).
 */
package com.elridex.lkbunko;

import android.view.View;

class MoreClickListener2 implements View.OnClickListener {
    final IndexPageView owner;

    MoreClickListener2(IndexPageView p_owner) {
        owner = p_owner;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag(R.id.pageIndexMoreType).toString().equals("speical")) {
            owner.pageController.specialPage.loadFirstPage();
        } else {
            owner.booklistOpener.openList((String) v.getTag(R.id.pageIndexMoreType), (Integer) v.getTag(R.id.pageIndexMoreID));
        }
    }
}
