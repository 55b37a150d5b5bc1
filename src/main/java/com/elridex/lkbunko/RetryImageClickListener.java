/*
 * Reloads the image held back on the pager's current page by clearing its hold mark and handing
 * the page to the reader's preload path.
 */
package com.elridex.lkbunko;

import android.view.View;

class RetryImageClickListener
  implements View.OnClickListener
{
  final ChapterSelector reader;
  
  RetryImageClickListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  /**
   * Lets the held-back image of the current page load; preloadAround then loads it and hides the
   * no-WiFi bar.
   */
  public void onClick(View view)
  {
    int current = reader.pager.getCurrentItem();
    // The tag has to be cleared before preloadAround runs, since that call then treats the page as
    // loadable.
    reader.pageViews.get(current).setTag(R.id.readerImageNotLoad, null);
    reader.preloadAround(current);
  }
}
