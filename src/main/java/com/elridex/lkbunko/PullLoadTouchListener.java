/*
 * Turns vertical drags on the roll-mode scroll view into a pull that moves the chapter list and
 * one of its tip views, then on release opens a neighbouring chapter or springs everything back.
 * It reads and writes the ChapterSelector's views, sizes and animators directly. The started flag,
 * startY and pull carry over between the events of one gesture and are reset on up or cancel, so
 * each gesture starts from a clean state.
 */
package com.elridex.lkbunko;

import android.view.MotionEvent;
import android.view.View;

class PullLoadTouchListener
  implements View.OnTouchListener
{
  final ChapterSelector reader;
  /**
   * Set by the first down or move of a gesture and cleared on up or cancel, so startY is taken
   * only once per gesture.
   */
  private boolean started = false;
  private float startY;
  // Positive while pulling down at the top, negative while pulling up at the bottom.
  private float pull = 0;
  
  PullLoadTouchListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  /**
   * Roll mode: pulling past the top or the bottom of the chapter slides in swipeTopTip (prevTip)
   * or swipeBottomTip (nextTip) and moves the list by up to tipHeight. Released at full distance,
   * it opens the previous or next chapter; the views then slide back. Half the finger's travel
   * counts, so the full pull is twice tipHeight. The scroll view often sees a gesture only from
   * its first move, when it takes it from the list, so the pull starts there.
   */
  public boolean onTouch(View view, MotionEvent event)
  {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
    case MotionEvent.ACTION_MOVE:
      if (!started) {
        started = true;
        startY = event.getRawY();
      }
      // Example: with tipHeight 100, a 150 px downward drag gives dy 75 and pull 75; a drag of 200
      // px or more caps pull at 100.
      float dy = (event.getRawY() - startY) / 2;
      // Pulling down counts only when the list is already at its top, and pulling up only when it
      // is at its bottom.
      if (dy > 0 && !reader.rollScroll.canScrollVertically(-1)) {
        pull = Math.min(dy, reader.tipHeight);
        reader.swipeTopTip.setText(reader.prevTip);
        reader.swipeTopTip.setVisibility(View.VISIBLE);
        reader.swipeTopTip.setY(pull - reader.tipHeight);
      } else if (dy < 0 && !reader.rollScroll.canScrollVertically(1)) {
        pull = Math.max(dy, -reader.tipHeight);
        reader.swipeBottomTip.setText(reader.nextTip);
        reader.swipeBottomTip.setVisibility(View.VISIBLE);
        // The bottom tip's top edge sits at the parent's height plus the negative pull, so it
        // rises into view by exactly the pull.
        reader.swipeBottomTip.setY(((View) reader.swipeBottomTip.getParent()).getHeight() + pull);
      } else {
        // While the list can still scroll that way, the pull starts over from the finger.
        startY = event.getRawY();
        // The tips are parked off-screen again, above the top and at screenHeight, only when a
        // pull was showing.
        if (pull != 0) {
          pull = 0;
          reader.swipeTopTip.setY(-reader.tipHeight);
          reader.swipeBottomTip.setY(reader.screenHeight);
        }
      }
      // The list follows the pull, or returns to zero offset when no pull is active.
      reader.rollList.setTranslationY(pull);
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      started = false;
      if (pull == 0) {
        break;
      }
      // pull is capped at tipHeight, so this holds only at exactly full distance; a cancelled
      // gesture never opens a chapter and only slides back.
      if (event.getAction() == MotionEvent.ACTION_UP && pull >= reader.tipHeight) {
        reader.prevChapter();
      } else if (event.getAction() == MotionEvent.ACTION_UP && pull <= -reader.tipHeight) {
        reader.nextChapterDelayed();
      }
      // Both tips and the list animate from where they are now to their rest positions, whichever
      // side was pulled.
      reader.topTipSlide.setFloatValues(reader.swipeTopTip.getY(), -reader.tipHeight);
      reader.topTipSlide.start();
      reader.bottomTipSlide.setFloatValues(reader.swipeBottomTip.getY(), reader.screenHeight);
      reader.bottomTipSlide.start();
      reader.rollListSlide.setFloatValues(reader.rollList.getY(), reader.rollList.getTop());
      reader.rollListSlide.start();
      pull = 0;
      break;
    }
    // Returning false leaves the event to the scroll view, so normal scrolling goes on alongside
    // the pull.
    return false;
  }
}
