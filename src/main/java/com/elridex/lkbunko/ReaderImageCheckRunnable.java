package com.elridex.lkbunko;

import android.view.View;

/**
 * Shows the no-wifi layout when the page view at pageNumber - 1 carries the readerImageNotLoad
 * tag. Any exception, such as an index out of range, is ignored.
 */
class ReaderImageCheckRunnable
  implements Runnable
{
  final ChapterSelector reader;
  
  ReaderImageCheckRunnable(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void run()
  {
    try
    {
      if (reader.pageViews.get(reader.pageNumber - 1).getTag(R.id.readerImageNotLoad) != null) {
        reader.noWifiLayout.setVisibility(View.VISIBLE);
      }
      return;
    }
    catch (Exception ignored) {}
  }
}
