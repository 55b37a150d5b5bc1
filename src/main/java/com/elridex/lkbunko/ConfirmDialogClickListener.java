/*
 * Confirm button of the background colour popup: it copies the pending bgChoice into the settings,
 * restyles the reader, then closes the popup.
 */
package com.elridex.lkbunko;

import android.view.View;

class ConfirmDialogClickListener
  implements View.OnClickListener
{
  final ChapterSelector reader;
  
  ConfirmDialogClickListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  /**
   * Applies the background chosen in the popup; applyLightTheme saves it and restyles the reader.
   */
  public void onClick(View view)
  {
    reader.settings.readerBg = reader.bgChoice;
    reader.applyLightTheme();
    reader.rgbPopup.dismiss();
  }
}
