package com.elridex.lkbunko;

/**
 * Wraps the reader's buildTapZones call so the call can be posted and run later.
 */
class LayoutRefreshRunnable
  implements Runnable
{
  final ChapterSelector reader;
  
  LayoutRefreshRunnable(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void run()
  {
    reader.buildTapZones();
  }
}
