/*
 * Tracks one touch gesture on a book cover using the instance fields tapValid, lastX and lastY.
 * These fields are reset on every ACTION_DOWN. BookLongClickListener sets popupShow, and that
 * decides whether ACTION_UP may open the book.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Tints a cover while pressed and opens the book on release. The book does not open if the finger
 * moved more than touchSlop on either axis or the popup is open.
 */
class BookTouchListener implements View.OnTouchListener {
    final BookshelfPage fragment;
    private boolean tapValid;

    private float lastX;
    private float lastY;

    BookTouchListener(BookshelfPage shelfFragment) {
        this.fragment = shelfFragment;
        this.tapValid = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                this.lastX = motionEvent.getX();
                this.lastY = motionEvent.getY();
                this.tapValid = true;
                ((ImageView) view).setColorFilter(0x50222222);
                return false;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                ((ImageView) view).setColorFilter(null);

                if (this.tapValid && !this.fragment.popupShow) {
                    // The view tag must be a Long book id. A wrong tag type throws inside the try,
                    // so the event is consumed without opening anything.
                    this.fragment.bookDetailPage.openBook((Long) view.getTag(), true);
                }

                return false;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                ((ImageView) view).setColorFilter(null);
                return false;
            } else if (motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
                // Any other action, such as a pointer change, is consumed and changes nothing.
                return true;
            } else if (Math.abs(motionEvent.getX() - this.lastX) > (float) this.fragment.touchSlop || Math.abs(motionEvent.getY() - this.lastY) > (float) this.fragment.touchSlop) {
                ((ImageView) view).setColorFilter(null);
                // Once cleared, tapValid stays false until the next ACTION_DOWN. For example, with
                // touchSlop 8, a 10 px drift on X cancels the open even if the finger then returns
                // to where it started.
                this.tapValid = false;
                return true;
            } else {
                return true;
            }
        } catch (Exception e) {
            // Any exception, such as a view that is not an ImageView, consumes the event without
            // opening the book.
            return true;
        }
    }
}
