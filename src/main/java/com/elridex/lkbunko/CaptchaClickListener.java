/*
 * Forwards each click on its view to the panel's requestCaptcha, which fetches a fresh captcha
 * token and image.
 */
package com.elridex.lkbunko;

import android.view.View;

class CaptchaClickListener
  implements View.OnClickListener
{
  final RegisterPanel panel;
  
  CaptchaClickListener(RegisterPanel registerPanel)
  {
    panel = registerPanel;
  }
  
  public void onClick(View view)
  {
    panel.requestCaptcha();
  }
}
