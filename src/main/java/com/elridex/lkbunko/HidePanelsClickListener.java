/*
 * Click handler on the reader's cover view that hides the menu group, the settings panel and the
 * cover itself in one step.
 */
package com.elridex.lkbunko;

import android.view.View;

class HidePanelsClickListener
  implements View.OnClickListener
{
  final ChapterSelector reader;
  
  HidePanelsClickListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void onClick(View view)
  {
    // The cover closes whichever panel it was shown with.
    reader.menuGroup.setVisibility(View.GONE);
    reader.settingPanel.setVisibility(View.GONE);
    reader.popupCoverView.setVisibility(View.GONE);
  }
}
