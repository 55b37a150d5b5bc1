/*
 * Reopens the current chapter at the position saved in bookDetail. In page mode it then resets the
 * pager's scale to 1.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.os.Build;

class PageScaleResetRunnable
  implements Runnable
{
  final ChapterSelector reader;
  
  PageScaleResetRunnable(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  @SuppressLint({"NewApi"})
  public void run()
  {
    // Refresh before reading readPosition[1], which is truncated to int.
    reader.bookDetail.updateReadButton();
    reader.openChapter(reader.chapterIndex, (int)reader.bookDetail.readPosition[1]);
    // setScaleX and setScaleY exist only from API 11, which is why the SDK_INT > 10 check guards
    // these calls.
    if ((reader.settings.readMode.equals("page")) && (Build.VERSION.SDK_INT > 10))
    {
      reader.pager.setScaleX(1.0F);
      reader.pager.setScaleY(1.0F);
    }
  }
}
