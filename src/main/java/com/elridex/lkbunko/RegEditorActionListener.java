/*
 * When the done action fires in the captcha field, submits the registration if both password
 * fields hold equal text; otherwise it shows a red tip that the passwords differ.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class RegEditorActionListener
  implements TextView.OnEditorActionListener
{
  final RegisterPanel panel;
  
  RegEditorActionListener(RegisterPanel registerPanel)
  {
    panel = registerPanel;
  }
  
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
  {
    // This runs the same password check as the submit button.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      if (panel.passInput.getText().toString().equals(panel.rePassInput.getText().toString())) {
        panel.submitRegistration();
      } else {
        // resetFormState hides the tip and re-enables the inputs, so the tip is made visible again
        // below.
        panel.resetFormState();
        panel.tipView.setVisibility(View.VISIBLE);
        panel.tipView.setText("两次输入的密码不相同");
        panel.tipView.setTextColor(Color.parseColor("#ff0000"));
      }
    }
    // Returning false leaves the action unconsumed, so the editor's default done handling still
    // runs.
    return false;
  }
}
