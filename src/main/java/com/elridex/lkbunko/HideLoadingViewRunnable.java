package com.elridex.lkbunko;

class HideLoadingViewRunnable
  implements Runnable
{
  final ChapterSelector reader;
  
  HideLoadingViewRunnable(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void run()
  {
    try
    {
      // 8 is View.GONE. An exception, such as a null pageControl, is ignored.
      reader.pageControl.setVisibility(8);
      return;
    }
    catch (Exception ignored) {}
  }
}
