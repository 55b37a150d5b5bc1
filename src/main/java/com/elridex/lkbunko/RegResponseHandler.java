/*
 * Handles the reg reply. Code 200 fills the login page with the entered user name, pops this page
 * and toasts a success message. Codes 2, 8, 9 and 500, and any unknown code, each show a red
 * explanatory tip in tipView. Unparsable JSON shows error -2, and a network failure shows a
 * connection tip.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class RegResponseHandler
  extends com.loopj.android.http.AsyncHttpResponseHandler
{
  final RegisterPanel panel;
  
  RegResponseHandler(RegisterPanel registerPanel)
  {
    panel = registerPanel;
  }
  
  // request succeeded
  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
  {
    // submitRegistration disabled the inputs and showed an in-progress tip, so both are undone
    // before any outcome is shown.
    panel.resetFormState();
    try
    {
      JSONObject json = new JSONObject(new String(responseBody));
      if (!json.has("code")) {
        Toast.makeText(panel.activity, "服务器错误", Toast.LENGTH_LONG).show();
      }
      // If the reply has no code field, getInt throws JSONException, so the catch below also runs
      // after the toast above.
      switch (json.getInt("code"))
      {
      case 2: 
        panel.tipView.setVisibility(View.VISIBLE);
        panel.tipView.setText("用户名长度不可小于4，密码长度不可小于1");
        panel.tipView.setTextColor(Color.parseColor("#ff0000"));
        break;
      case 8: 
        panel.tipView.setVisibility(View.VISIBLE);
        panel.tipView.setText("验证码错误");
        panel.tipView.setTextColor(Color.parseColor("#ff0000"));
        break;
      case 9: 
        panel.tipView.setVisibility(View.VISIBLE);
        panel.tipView.setText("用户名已存在，请更换");
        panel.tipView.setTextColor(Color.parseColor("#ff0000"));
        break;
      case 200: 
        // userInput is read before popPage so the login page gets the name that was just
        // registered.
        panel.navigator.loginPage.fillUser(panel.userInput.getText().toString());
        panel.navigator.popPage();
        Toast.makeText(panel.activity, "注册成功，请登录", Toast.LENGTH_LONG).show();
        break;
      case 500: 
        panel.tipView.setVisibility(View.VISIBLE);
        panel.tipView.setText("服务器错误 Error: 500");
        panel.tipView.setTextColor(Color.parseColor("#ff0000"));
        break;
      default: 
        panel.tipView.setVisibility(View.VISIBLE);
        panel.tipView.setText("服务器错误 Error: Unknown");
        panel.tipView.setTextColor(Color.parseColor("#ff0000"));
      }
    }
    catch (JSONException e)
    {
      panel.tipView.setVisibility(View.VISIBLE);
      panel.tipView.setText("服务器错误 Error: -2");
      panel.tipView.setTextColor(Color.parseColor("#ff0000"));
    }
  }
  
  // request failed
  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
  {
    // Re-enables the inputs that submitRegistration disabled, then shows the network tip.
    panel.resetFormState();
    panel.tipView.setVisibility(View.VISIBLE);
    panel.tipView.setText("网络请求失败，请检查网络连接");
    panel.tipView.setTextColor(Color.parseColor("#ff0000"));
  }
}
