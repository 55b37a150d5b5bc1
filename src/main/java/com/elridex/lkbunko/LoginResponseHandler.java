/*
 * Applies the login reply. On code 200 it copies the user fields into account, saves them,
 * refreshes the bookshelf avatar and sync, and pops the login page; other codes show a red tip in
 * the form. restoreForm runs first on every reply, so the inputs are enabled again whatever the
 * outcome.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	final LoginPanel owner;

	LoginResponseHandler(final LoginPanel owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		owner.restoreForm();
		JSONObject result;
		try {
			result = new JSONObject(new String(responseBody));
			// A body without "code" shows this toast; getInt then throws, and the -2 tip appears
			// as well.
			if (!result.has("code")) {
				Toast.makeText(owner.activity, "服务器错误", Toast.LENGTH_LONG).show();
			}
			switch (result.getInt("code")) {
				case 200:
					owner.account.userId = result.getInt("_id");
					owner.account.userName = result.getString("user");
					owner.account.nickName = result.getString("nick");
					owner.account.avatarUrl = result.getString("avatar");
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						owner.account.avatarUrl = owner.account.avatarUrl.replace("min140", "min140jpg");
					}
					owner.account.token = result.getString("token");
					owner.account.phone = result.getString("phone");
					owner.account.email = result.getString("email");
					owner.account.logined = true;
					owner.account.saveUser();
					owner.bookshelfPage.avatarLoaded = false;
					owner.bookshelfPage.refreshAvatar();
					owner.bookshelfPage.postSync();
					// The notice appears only when the account has neither email nor phone, i.e.
					// both strings are empty.
					if (owner.account.logined && owner.account.email.equals("") && owner.account.phone.equals("")) {
						owner.bookshelfPage.showBindNotice();
					}
					// MyPage's profile is refreshed only if that page was already
					// initialized.
					if (owner.myPage.initialized) {
						owner.myPage.refreshProfile();
					}
					// Only success leaves the login page; error codes keep it open with the tip.
					owner.host.popPage();
					break;
				case 500:
					owner.tipText.setVisibility(View.VISIBLE);
					owner.tipText.setText("服务器错误 Error: 500");
					owner.tipText.setTextColor(Color.parseColor("#ff0000"));
					break;
				case 404:
					owner.tipText.setVisibility(View.VISIBLE);
					owner.tipText.setText("用户名或密码错误");
					owner.tipText.setTextColor(Color.parseColor("#ff0000"));
					// Codes 404 and 2 also toggle the soft keyboard; 500 and unknown codes do not.
					owner.inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				case 2:
					owner.tipText.setVisibility(View.VISIBLE);
					owner.tipText.setText("用户名长度不可小于4，密码长度不可小于1");
					owner.tipText.setTextColor(Color.parseColor("#ff0000"));
					owner.inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				default:
					owner.tipText.setVisibility(View.VISIBLE);
					owner.tipText.setText("服务器错误 Error: Unknown");
					owner.tipText.setTextColor(Color.parseColor("#ff0000"));
					break;
			}
		} catch (JSONException e) {
			owner.tipText.setVisibility(View.VISIBLE);
			owner.tipText.setText("服务器错误 Error: -2");
			owner.tipText.setTextColor(Color.parseColor("#ff0000"));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// Network failures re-enable the form and show a red connection tip.
		owner.restoreForm();
		owner.tipText.setVisibility(View.VISIBLE);
		owner.tipText.setText("网络请求失败，请检查网络连接");
		owner.tipText.setTextColor(Color.parseColor("#ff0000"));
	}
}
