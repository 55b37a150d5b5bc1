/*
 * Opens the image of the pager's current page in the large image viewer kept by the reader's page
 * navigator.
 */
package com.elridex.lkbunko;

import android.view.View;

class SaveImageClickListener
  implements View.OnClickListener
{
  final ChapterSelector reader;
  
  SaveImageClickListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  /**
   * Page-mode view-large button: opens the current image page in the large image viewer, which
   * takes the same "url,width,height" tag as the roll-mode zoom button.
   */
  public void onClick(View view)
  {
    // The current page view's readerImageUrl tag must be set, since toString is called on it; it
    // is passed whole as the viewer's string.
    reader.pageNavigator.imageViewer.show(reader.pageViews.get(reader.pager.getCurrentItem()).getTag(R.id.readerImageUrl).toString());
  }
}
