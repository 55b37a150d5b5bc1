package com.elridex.lkbunko;

/**
 * Posted task that calls the reader's refreshClock when it runs.
 */
class RedrawRunnable
  implements Runnable
{
  final ChapterSelector reader;
  
  RedrawRunnable(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void run()
  {
    reader.refreshClock();
  }
}
