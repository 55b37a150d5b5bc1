/*
 * Sends a report about the current book when clicked. It shows a grey pending message, disables
 * both inputs and the button, builds a JSON body from the user id, book id, reason and contact
 * text, and posts it to the report endpoint, with owner.responseHandler handling the reply. Any
 * exception on the way shows a red failure message instead.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.View;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

class ReportSubmitListener implements View.OnClickListener {
  final ReportPanel owner;

  ReportSubmitListener(ReportPanel owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    try {
      owner.resetFormState();

      owner.tipView.setVisibility(View.VISIBLE);
      owner.tipView.setText("提交中...");
      owner.tipView.setTextColor(Color.parseColor("#333333"));

      owner.reasonInput.setEnabled(false);
      owner.contactInput.setEnabled(false);
      owner.submitButton.setEnabled(false);

      JSONObject params = new JSONObject();
      params.put("uid", owner.pageHost.appConfig.userId);
      params.put("bookid", owner.pageHost.bookPage.bookId);
      params.put("reason", owner.reasonInput.getText());
      params.put("contact", owner.contactInput.getText());
      String paramsString = params.toString();
      // The signature is taken over paramsString, the exact body posted below, so both must come
      // from the same string.
      owner.httpClient.addHeader("_sfhash", owner.pageHost.appConfig.sign(paramsString));

      // The returned request handle is kept on the panel.
      owner.request = owner.httpClient.post(null, owner.pageHost.appConfig.apiBaseUrl + "report",
          new StringEntity(paramsString, "utf-8"), "text/plain", owner.responseHandler);
    } catch (Exception e) {
      owner.resetFormState();
      owner.tipView.setVisibility(View.VISIBLE);
      owner.tipView.setText("请求失败");
      owner.tipView.setTextColor(Color.parseColor("#ff0000"));
    }
  }
}
