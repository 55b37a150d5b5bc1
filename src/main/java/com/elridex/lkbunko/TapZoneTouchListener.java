/*
 * Turns taps on the reader page into page turns and menu toggling by comparing the touch-up point
 * with the zone bounds kept in ChapterSelector. downX and downY carry the touch-down point over to
 * the matching up event, and a touch that travelled farther than the threshold counts as a swipe
 * and is ignored here.
 */
package com.elridex.lkbunko;

import android.view.MotionEvent;
import android.view.View;

class TapZoneTouchListener
  implements View.OnTouchListener
{
  final ChapterSelector reader;
  private float downX;
  private float downY;
  
  TapZoneTouchListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  /**
   * A tap (a touch that moved less than tapThreshold) acts on the zones that buildTapZones shows:
   * the side columns turn the page (swapped in left-hand mode), the top centre goes back, the
   * bottom centre forward and the middle opens the menu. Any tap closes an open menu. The event
   * is never consumed, so the pager still swipes.
   */
  public boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      downX = event.getRawX();
      downY = event.getRawY();
      // Any touch-down keeps the screen awake, whether it turns out to be a tap or a swipe.
      reader.keepScreenOn();
    } else if (event.getAction() == MotionEvent.ACTION_UP
        && Math.abs(event.getRawX() - downX) < reader.tapThreshold
        && Math.abs(event.getRawY() - downY) < reader.tapThreshold) {
      float x = event.getRawX();
      float y = event.getRawY();
      // Checked first, so while the menu is open a tap in a side zone only closes it and turns no
      // page.
      if (reader.menuVisible) {
        reader.hideMenu();
      } else if (x < reader.leftZoneX) {
        if (reader.settings.readLefthand) reader.nextPage(); else reader.prevPage();
      } else if (x > reader.rightZoneX) {
        if (reader.settings.readLefthand) reader.prevPage(); else reader.nextPage();
      } else if (y < reader.topZoneY) {
        reader.prevPage();
      } else if (y > reader.bottomZoneY) {
        reader.nextPage();
      } else {
        reader.showMenu();
      }
    }
    return false;
  }
}
