/*
 * Toggles the reader's menu, calling hideMenu or showMenu according to the reader's menuVisible
 * flag.
 */
package com.elridex.lkbunko;

import android.view.View;

class MenuToggleClickListener
  implements View.OnClickListener
{
  final ChapterSelector reader;
  
  MenuToggleClickListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void onClick(View view)
  {
    if (reader.menuVisible) {
      reader.hideMenu();
    } else {
      reader.showMenu();
    }
  }
}
