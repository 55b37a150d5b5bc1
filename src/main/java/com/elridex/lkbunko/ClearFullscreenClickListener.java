/*
 * Leaves the reader. The fullscreen window flag is cleared before popPage, so the status bar is
 * back when the previous page shows.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.view.WindowManager;

class ClearFullscreenClickListener
  implements View.OnClickListener
{
  final ChapterSelector reader;
  
  ClearFullscreenClickListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  /**
   * Leaves the reader from the loading overlay; popPage releases the chapter.
   */
  public void onClick(View view)
  {
    reader.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    reader.pageNavigator.popPage();
  }
}
