/*
 * Handles the reply to submitAccount. On code 200 it stores the returned user and the entered code
 * in appConfig and calls back(true). It then opens the change-password page, which reads both
 * values, after 250 ms. Other codes show a red tip.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class VerifyCodeCallback extends com.loopj.android.http.AsyncHttpResponseHandler {
	final ForgetPasswordPanel panel;
	VerifyCodeCallback(ForgetPasswordPanel panel) {
		this.panel = panel;
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] object) {
		panel.enableInputs();
		try {
			JSONObject json = new JSONObject(new String(object));
			if (!json.has("code")) {
				Toast.makeText(panel.activity, "服务器错误", Toast.LENGTH_LONG).show();
			}
			switch (json.getInt("code")) {
				case 2:
					panel.tipView.setVisibility(View.VISIBLE);
					panel.tipView.setText("验证码错误");
					panel.tipView.setTextColor(Color.parseColor("#ff0000"));
					
					panel.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				case 200:
					// Both values must be set before the change page is shown: the account fills
					// its label and the code becomes "scode" in its request.
					panel.pageManager.appConfig.account = json.getString("user");
					panel.pageManager.appConfig.scode = ForgetPasswordPanel.codeInput.getText().toString();
					panel.pageManager.back(true);
					// The delay separates this from back(true); show() does nothing while the
					// navigator reports an animation.
					panel.rootView.postDelayed(new NavigateRunnable(this), 250);
					break;
				default:
					panel.tipView.setVisibility(View.VISIBLE);
					panel.tipView.setText("服务器错误 Error: Unknown");
					panel.tipView.setTextColor(Color.parseColor("#ff0000"));
					break;
			}
		} catch (JSONException e) {
			panel.tipView.setVisibility(View.VISIBLE);
			panel.tipView.setText("服务器错误 Error: -2");
			panel.tipView.setTextColor(Color.parseColor("#ff0000"));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
		panel.enableInputs();
		panel.tipView.setVisibility(View.VISIBLE);
		panel.tipView.setText("网络请求失败，请检查网络连接");
		panel.tipView.setTextColor(Color.parseColor("#ff0000"));
	}
}
