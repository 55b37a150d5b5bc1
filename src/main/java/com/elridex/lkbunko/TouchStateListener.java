package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class TouchStateListener implements View.OnTouchListener {

	final BookDetailPage page;

	TouchStateListener(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // volScrollTouched is true while a finger is down or moving, and is cleared on up or cancel.
        // Multi-pointer actions match no branch.
        if ((event).getAction() == MotionEvent.ACTION_DOWN) {
            page.volScrollTouched = true;
        } else if ((event).getAction() == MotionEvent.ACTION_UP) {
            page.volScrollTouched = false;
        } else if ((event).getAction() == MotionEvent.ACTION_CANCEL) {
            page.volScrollTouched = false;
        } else if ((event).getAction() == MotionEvent.ACTION_MOVE) {
            page.volScrollTouched = true;
        }
        // Returns false so the view still handles the touch itself.
        return false;
    }
}
