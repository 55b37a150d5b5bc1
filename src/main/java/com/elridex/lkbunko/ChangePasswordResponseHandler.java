/*
 * Turns the change-password server reply into UI on ChangePasswordPanel. It first unlocks the form
 * with resetState and parses the body as JSON. The integer "code" then becomes a red tip, a toast,
 * or, for 200, a return to the previous page. Parse errors show tip -2, and transport failures
 * show a network message.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ChangePasswordResponseHandler extends AsyncHttpResponseHandler {
    final ChangePasswordPanel panel;

    ChangePasswordResponseHandler(ChangePasswordPanel changePasswordPanel) {
        this.panel = changePasswordPanel;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        this.panel.resetState();
        try {
            JSONObject jsonObject = new JSONObject(new String(responseBody));
            // A missing code shows a toast but does not return. getInt then throws, so the -2 tip
            // is shown as well.
            if (!jsonObject.has("code")) {
                Toast.makeText(this.panel.activity, "服务器错误", Toast.LENGTH_LONG).show();
            }

            switch (jsonObject.getInt("code")) {
                case 2:
                    this.panel.tipText.setVisibility(View.VISIBLE);
                    this.panel.tipText.setText("密码长度不可小于1");
                    this.panel.tipText.setTextColor(Color.parseColor("#ff0000"));
                    return;

                // popPage leaves the page on success. The fields are not cleared here, so whatever
                // clears them must be called separately.
                case 200:
                    this.panel.navigator.popPage();
                    Toast.makeText(this.panel.activity, "密码修改成功", Toast.LENGTH_LONG).show();
                    return;

                // 401 only shows a toast, and the form stays open and editable.
                case 401:
                    Toast.makeText(this.panel.activity, "登录状态已过期，请重新登录", Toast.LENGTH_LONG).show();
                    return;

                case 404:
                    this.panel.tipText.setVisibility(View.VISIBLE);
                    this.panel.tipText.setText("原密码错误");
                    this.panel.tipText.setTextColor(Color.parseColor("#ff0000"));
                    return;

                case 500:
                    this.panel.tipText.setVisibility(View.VISIBLE);
                    this.panel.tipText.setText("服务器错误 Error: 500");
                    this.panel.tipText.setTextColor(Color.parseColor("#ff0000"));
                    return;

                default:
                    this.panel.tipText.setVisibility(View.VISIBLE);
                    this.panel.tipText.setText("服务器错误 Error: Unknown");
                    this.panel.tipText.setTextColor(Color.parseColor("#ff0000"));
                    return;
            }
        } catch (JSONException e) {
            this.panel.tipText.setVisibility(View.VISIBLE);
            this.panel.tipText.setText("服务器错误 Error: -2");
            this.panel.tipText.setTextColor(Color.parseColor("#ff0000"));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        this.panel.resetState();
        this.panel.tipText.setVisibility(View.VISIBLE);
        this.panel.tipText.setText("网络请求失败，请检查网络连接");
        this.panel.tipText.setTextColor(Color.parseColor("#ff0000"));
    }
}
