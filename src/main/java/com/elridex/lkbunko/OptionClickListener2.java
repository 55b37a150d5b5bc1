/*
 * Click handler that selects option 2 in the reader through selectRadio.
 */
package com.elridex.lkbunko;

import android.view.View;

class OptionClickListener2
  implements View.OnClickListener
{
  final ChapterSelector reader;
  
  OptionClickListener2(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void onClick(View view)
  {
    reader.selectRadio(2);
  }
}
