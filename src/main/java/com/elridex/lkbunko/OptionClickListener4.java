/*
 * Click handler that selects option 4 in the reader through selectRadio.
 */
package com.elridex.lkbunko;

import android.view.View;

class OptionClickListener4
  implements View.OnClickListener
{
  final ChapterSelector reader;
  
  OptionClickListener4(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void onClick(View view)
  {
    reader.selectRadio(4);
  }
}
