/*
 * Handles the pre_reg reply, which carries the captcha token. Code 200 saves the token to settings
 * and loads the captcha image from bakaUrl plus the token. Any other code, unparsable JSON or a
 * network failure shows a server-error toast and goes back a page. The form controls are
 * re-enabled before the reply is parsed.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class PreRegResponseHandler
  extends com.loopj.android.http.AsyncHttpResponseHandler
{
  final RegisterPanel panel;
  
  PreRegResponseHandler(RegisterPanel registerPanel)
  {
    panel = registerPanel;
  }
  
  // request succeeded
  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
  {
    panel.resetFormState();
    try
    {
      JSONObject json = new JSONObject(new String(responseBody));
      if (!json.has("code")) {
        Toast.makeText(panel.activity, "服务器错误", Toast.LENGTH_LONG).show();
      }
      // If the reply has no code field, getInt throws JSONException and the catch below runs.
      switch (json.getInt("code"))
      {
      case 2: 
      case 500: 
      default: 
        Toast.makeText(panel.activity, "服务器错误", Toast.LENGTH_LONG).show();
        panel.navigator.back(true);
        break;
      case 200: 
        panel.settings.token = json.getString("token");
        panel.settings.saveUser();
        // The image goes into the static captchaImage, which RegisterPanel assigns when it
        // inflates its view.
        panel.imageLoader.displayImage(panel.settings.bakaUrl + panel.settings.token, RegisterPanel.captchaImage, panel.imageOptions);
      }
    }
    catch (JSONException e)
    {
      Toast.makeText(panel.activity, "服务器错误", Toast.LENGTH_LONG).show();
      panel.navigator.back(true);
    }
  }
  
  // request failed
  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
  {
    Toast.makeText(panel.activity, "服务器错误", Toast.LENGTH_LONG).show();
    panel.navigator.back(true);
  }
}
