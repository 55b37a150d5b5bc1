/*
 * On click, opens the reader's menu by making the menu group and its popup cover visible; it
 * changes nothing else about the reader.
 */
package com.elridex.lkbunko;

import android.view.View;

class ShowToolbarClickListener2
  implements View.OnClickListener
{
  final ChapterSelector reader;
  
  ShowToolbarClickListener2(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void onClick(View view)
  {
    // The menu and its cover are shown together; HidePanelsClickListener hides both.
    reader.menuGroup.setVisibility(View.VISIBLE);
    reader.popupCoverView.setVisibility(View.VISIBLE);
  }
}
