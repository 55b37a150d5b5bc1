/*
 * Forwards every touch on the cover view to the reader's pager and consumes it, so the cover
 * itself never handles the event.
 */
package com.elridex.lkbunko;

import android.view.MotionEvent;
import android.view.View;

class DispatchTouchListener
  implements View.OnTouchListener
{
  final ChapterSelector reader;
  
  DispatchTouchListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  /**
   * The small cover lies over the shrunk pager while the menu is open; its touches go on to the
   * pager, so the page can still be swiped and a tap closes the menu.
   */
  public boolean onTouch(View view, MotionEvent event)
  {
    reader.pager.dispatchTouchEvent(event);
    // Returning true keeps the rest of the gesture coming to this listener.
    return true;
  }
}
