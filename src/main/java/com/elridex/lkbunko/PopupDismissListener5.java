package com.elridex.lkbunko;

import android.widget.PopupWindow;

/**
 * Clears the reader's busy flag each time the popup it is attached to is dismissed.
 */
class PopupDismissListener5 implements PopupWindow.OnDismissListener
{
  final ChapterSelector reader;
  
  PopupDismissListener5(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void onDismiss()
  {
    reader.busy = false;
  }
}
