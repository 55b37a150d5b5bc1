/*
 * Click handler that selects option 3 in the reader through selectRadio.
 */
package com.elridex.lkbunko;

import android.view.View;

class OptionClickListener3
  implements View.OnClickListener
{
  final ChapterSelector reader;
  
  OptionClickListener3(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void onClick(View view)
  {
    reader.selectRadio(3);
  }
}
