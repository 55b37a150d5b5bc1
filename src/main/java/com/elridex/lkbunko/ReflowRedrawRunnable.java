package com.elridex.lkbunko;

/**
 * Same as RedrawRunnable: a postable wrapper around the reader's refreshClock call.
 */
class ReflowRedrawRunnable
  implements Runnable
{
  final ChapterSelector reader;
  
  ReflowRedrawRunnable(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void run()
  {
    reader.refreshClock();
  }
}
