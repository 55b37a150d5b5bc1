/*
 * Opens the delete popup anchored on the tapped view, passing the view's tag, which must be an
 * Integer or the unboxing cast throws.
 */
package com.elridex.lkbunko;

import android.view.View;

class ItemClickListener2 implements View.OnClickListener {
    final MyCommentPage tabs;

    ItemClickListener2(MyCommentPage p_tabs) {
        tabs = p_tabs;
    }

    @Override
    public void onClick(View v) {
        tabs.host.deletePopup.show(v, (int) v.getTag());
    }
}
