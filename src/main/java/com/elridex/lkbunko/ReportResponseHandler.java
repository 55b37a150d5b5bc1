/*
 * Turns the server's reply to a report submission into feedback on the owning ReportPanel. On
 * success the body is parsed as JSON and its code field picks the outcome: 200 shows a thank-you
 * toast and pops the page, while any other code, an unparsable body or a network failure puts a
 * red message in the tip view.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ReportResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
  final ReportPanel owner;

  ReportResponseHandler(ReportPanel owner) {
    this.owner = owner;
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    // resetFormState runs first on every reply, before any message is shown.
    owner.resetFormState();
    try {
      JSONObject resp = new JSONObject(new String(responseBody));
      // Without a code key the toast appears, then getInt throws JSONException and the -2 message
      // is shown as well.
      if (!resp.has("code"))
        Toast.makeText(owner.pageHost.activity, "服务器错误", Toast.LENGTH_LONG).show();

      switch (resp.getInt("code")) {
        case 200:
          Toast.makeText(owner.pageHost.activity, "感谢反馈，我们将尽快处理", Toast.LENGTH_LONG).show();
          owner.pageHost.popPage();
          break;
        case 2:
          owner.tipView.setVisibility(View.VISIBLE);
          owner.tipView.setText("举报原因长度不可小于10");
          owner.tipView.setTextColor(Color.parseColor("#ff0000"));
          break;
        case 500:
          owner.tipView.setVisibility(View.VISIBLE);
          owner.tipView.setText("服务器错误 Error: 500");
          owner.tipView.setTextColor(Color.parseColor("#ff0000"));
          break;
        default:
          owner.tipView.setVisibility(View.VISIBLE);
          owner.tipView.setText("服务器错误 Error: Unknown");
          owner.tipView.setTextColor(Color.parseColor("#ff0000"));
          break;
      }
    } catch (JSONException e) {
      owner.tipView.setVisibility(View.VISIBLE);
      owner.tipView.setText("服务器错误 Error: -2");
      owner.tipView.setTextColor(Color.parseColor("#ff0000"));
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    owner.resetFormState();
    owner.tipView.setVisibility(View.VISIBLE);
    owner.tipView.setText("网络请求失败，请检查网络连接");
    owner.tipView.setTextColor(Color.parseColor("#ff0000"));
  }
}
