/*
 * Click handler that selects option 5 in the reader through selectRadio.
 */
package com.elridex.lkbunko;

import android.view.View;

class OptionClickListener5
  implements View.OnClickListener
{
  final ChapterSelector reader;
  
  OptionClickListener5(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void onClick(View view)
  {
    reader.selectRadio(5);
  }
}
