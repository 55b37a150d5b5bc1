/*
 * Handles the server reply to the request sent by ChangePasswordPanel2.submitChange. Success and
 * failure both start by re-enabling the panel's inputs. A success body is parsed as JSON, and its
 * numeric "code" is mapped to a red tip, a toast or navigation through the panel's PageNavigator.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ChangePasswordCallback extends com.loopj.android.http.AsyncHttpResponseHandler {
	final ChangePasswordPanel2 panel;
	ChangePasswordCallback(ChangePasswordPanel2 panel) {
		this.panel = panel;
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] object) {
		// Runs before parsing so the form is usable again whatever the reply holds; the cases
		// below show the tip again when they need it.
		panel.enableInputs();
		try {
			JSONObject json = new JSONObject(new String(object));
			if (!json.has("code")) {
				Toast.makeText(panel.activity, "服务器错误", Toast.LENGTH_LONG).show();
			}
			// getInt throws JSONException when "code" is absent or not numeric, which ends in the
			// catch below with the -2 message.
			switch (json.getInt("code")) {
				case 2:
					panel.tipView.setVisibility(View.VISIBLE);
					panel.tipView.setText("密码长度不可小于1");
					panel.tipView.setTextColor(Color.parseColor("#ff0000"));
					break;
				case 500:
					panel.tipView.setVisibility(View.VISIBLE);
					panel.tipView.setText("服务器错误 Error: 500");
					panel.tipView.setTextColor(Color.parseColor("#ff0000"));
					break;
				case 200:
					// On success the change page is left through popPage, then a toast confirms
					// the change.
					panel.pageManager.popPage();
					Toast.makeText(panel.activity, "密码修改成功", Toast.LENGTH_LONG).show();
					break;
				case 401:
					Toast.makeText(panel.activity, "安全验证失败，请尝试重新操作", Toast.LENGTH_LONG).show();
					// 401 signals that the security check failed; back(true) is called so the user
					// can start the flow again.
					panel.pageManager.back(true);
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
		// Covers network errors and error HTTP statuses: restore the inputs and show the
		// connection message in red.
		panel.enableInputs();
		panel.tipView.setVisibility(View.VISIBLE);
		panel.tipView.setText("网络请求失败，请检查网络连接");
		panel.tipView.setTextColor(Color.parseColor("#ff0000"));
	}
}
