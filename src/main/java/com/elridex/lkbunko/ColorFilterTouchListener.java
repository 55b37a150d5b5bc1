/*
 * Gives an ImageView pressed feedback and tap-only clicks: a down event records the position and
 * tints the view, moving past the owner's touchSlop on either axis clears the tint and cancels the
 * tap, and an up event clears the tint and calls performClick only if the tap still stands. A
 * cancel event just clears the tint.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class ColorFilterTouchListener implements View.OnTouchListener {
  final SearchPopup owner;
  private boolean isTap;
  private float downX;
  private float downY;

  ColorFilterTouchListener(SearchPopup owner) {
    this.owner = owner;
    // isTap stays true while the gesture still counts as a tap, and is set to false once movement
    // exceeds the slop.
    this.isTap = true;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    try {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        downX = event.getX();
        downY = event.getY();
        isTap = true;
        ((ImageView) v).setColorFilter(0x50222222);
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        ((ImageView)v).setColorFilter(null);
        if (isTap) {
          ((ImageView)v).performClick();
        }
      } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
        ((ImageView)v).setColorFilter(null);
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        if (Math.abs(event.getX() - downX) > owner.touchSlop
            || Math.abs(event.getY() - downY) > owner.touchSlop) {
          ((ImageView)v).setColorFilter(null);
          isTap = false;
        }
      }
    } catch (Exception ignore) { }
    // Every event is consumed, and exceptions such as a failed ImageView cast are swallowed, so
    // the performClick call above is the only way a click fires.
    return true;
  }
}
