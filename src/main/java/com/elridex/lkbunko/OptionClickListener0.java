/*
 * Click handler that selects option 0 in the reader through selectRadio.
 */
package com.elridex.lkbunko;

import android.view.View;

class OptionClickListener0
  implements View.OnClickListener
{
  final ChapterSelector reader;
  
  OptionClickListener0(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void onClick(View view)
  {
    reader.selectRadio(0);
  }
}
