/*
 * Forwards each edit of a registration field to RegisterPanel.updateSubmitState, which judges all
 * the fields together; the watcher itself keeps only the panel reference.
 */
package com.elridex.lkbunko;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shared by the four registration fields; every edit re-evaluates the submit button.
 */
class RegisterTextWatcher
  implements TextWatcher
{
  final RegisterPanel panel;
  
  RegisterTextWatcher(RegisterPanel registerPanel)
  {
    panel = registerPanel;
  }
  
  public void afterTextChanged(Editable editable) {}
  
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
  
  public void onTextChanged(CharSequence text, int start, int before, int count)
  {
    // Called after the field's text has changed, so the panel reads the new value.
    panel.updateSubmitState();
  }
}
