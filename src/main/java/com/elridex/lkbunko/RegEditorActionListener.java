package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.KeyEvent;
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
    // 6 is EditorInfo.IME_ACTION_DONE. This runs the same password check as the submit button.
    if (actionId == 6) {
      if (panel.passInput.getText().toString().equals(panel.rePassInput.getText().toString())) {
        panel.submitRegistration();
      } else {
        panel.resetFormState();
        panel.tipView.setVisibility(0);
        panel.tipView.setText("两次输入的密码不相同");
        panel.tipView.setTextColor(Color.parseColor("#ff0000"));
      }
    }
    // Returning false leaves the action unconsumed, so default IME handling still runs.
    return false;
  }
}
