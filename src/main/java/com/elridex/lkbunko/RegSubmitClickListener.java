/*
 * Submit button handler: registers only when the password and repeat fields hold equal text.
 * Otherwise it re-enables the form and shows a red tip that the passwords differ.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.View;

class RegSubmitClickListener
  implements View.OnClickListener
{
  final RegisterPanel panel;
  
  RegSubmitClickListener(RegisterPanel registerPanel)
  {
    panel = registerPanel;
  }
  
  public void onClick(View view)
  {
    if (panel.passInput.getText().toString().equals(panel.rePassInput.getText().toString())) {
      panel.submitRegistration();
    } else {
      // Called before the tip is set because resetFormState hides the tip.
      panel.resetFormState();
      panel.tipView.setVisibility(View.VISIBLE);
      panel.tipView.setText("两次输入的密码不相同");
      panel.tipView.setTextColor(Color.parseColor("#ff0000"));
    }
  }
}
