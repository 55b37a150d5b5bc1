/*
 * Click handler that selects option 1 in the reader through selectRadio.
 */
package com.elridex.lkbunko;

import android.view.View;

class OptionClickListener1
  implements View.OnClickListener
{
  final ChapterSelector reader;
  
  OptionClickListener1(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void onClick(View view)
  {
    reader.selectRadio(1);
  }
}
