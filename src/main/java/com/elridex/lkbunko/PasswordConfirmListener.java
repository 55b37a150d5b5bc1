/*
 * Checks that both password fields hold the same text before submitting; on a mismatch it
 * re-enables the inputs and shows a red tip instead. Two empty fields count as matching.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.View;

class PasswordConfirmListener implements View.OnClickListener {
	final ChangePasswordPanel2 owner;

	PasswordConfirmListener(ChangePasswordPanel2 p_owner) {
		owner = p_owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.passwordInput.getText().toString().equals(owner.rePasswordInput.getText().toString())) {
			owner.submitChange();
		} else {
			owner.enableInputs();
			owner.tipView.setVisibility(View.VISIBLE);
			owner.tipView.setText("两次输入的密码不相同");
			owner.tipView.setTextColor(Color.parseColor("#ff0000"));
		}
	}
}
