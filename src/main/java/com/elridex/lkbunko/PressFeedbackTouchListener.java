package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class PressFeedbackTouchListener implements View.OnTouchListener {

	private float downX, downY;

	final BookDetailPage page;

	private boolean tapCandidate;

	PressFeedbackTouchListener(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
		// tapCandidate stays true until the finger leaves the slop, and the click fires only while it is
		// still true.
		tapCandidate = true;
	}

	// Tints the image while pressed; a release counts as a click only if the finger stayed within the slop
	@SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                tapCandidate = true;
                ((ImageView) v).setColorFilter(0x50222222);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                ((ImageView) v).setColorFilter(null);
                if (tapCandidate) {
                    page.openBook(v.getId(), false);
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                ((ImageView) v).setColorFilter(null);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The slop is touchSlop pixels on either axis. With touchSlop 24, moving from
                // x=100 to x=130 cancels both the tint and the click.
                if (Math.abs(event.getX() - downX) > page.touchSlop ||
                        Math.abs(event.getY() - downY) > page.touchSlop) {
                    ((ImageView) v).setColorFilter(null);
                    tapCandidate = false;
                }
            }
        } catch (Exception ignored) {}
        // Consumes every event, so the release above is the only click path. Exceptions, such as a
        // view that is not an ImageView, are ignored.
        return true;
    }
}
