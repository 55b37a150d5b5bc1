/*
 * Keeps ReportPanel's submit button in step with its reason and contact fields after each edit,
 * reading both fields through the panel rather than from the edited text.
 */
package com.elridex.lkbunko;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shared by both fields; submit is enabled only while both are non-empty.
 */
class ReportTextWatcher implements TextWatcher {
  final ReportPanel owner;

  ReportTextWatcher(ReportPanel owner) {
    this.owner = owner;
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Either field being empty disables the button, so clearing one after filling both turns
    // submit off again.
    if (owner.reasonInput.getText().length() > 0 && owner.contactInput.getText().length() > 0) {
      owner.submitButton.setEnabled(true);
    } else {
      owner.submitButton.setEnabled(false);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
