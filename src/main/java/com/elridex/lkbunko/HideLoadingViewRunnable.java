package com.elridex.lkbunko;

import android.view.View;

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
      // An exception, such as a null pageControl, is ignored.
      reader.pageControl.setVisibility(View.GONE);
      return;
    }
    catch (Exception ignored) {}
  }
}
