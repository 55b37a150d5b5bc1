/*
 * Report form screen hosted by a PageNavigator. The layout and HTTP client are created on the
 * first show, which attaches one text watcher to both input fields. Submit clicks go to
 * ReportSubmitListener and replies go to ReportResponseHandler. reset cancels the held request and
 * clears the form.
 */
package com.elridex.lkbunko;

import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Report page, inflated on first show. pageHost must be set before show.
 */
public class ReportPanel
{
  com.loopj.android.http.AsyncHttpClient httpClient;
  /**
   * Set once inflateView has added the layout; the view fields below stay null until then.
   */
  public boolean inflated;
  
  public PageNavigator pageHost;
  
  TextView submitButton;
  public View view;
  EditText reasonInput;
  EditText contactInput;
  TextView tipView;
  /**
   * Handle of the last report request, held so reset can cancel it; a null handle is absorbed by
   * reset's catch.
   */
  com.loopj.android.http.RequestHandle request;
  private TextWatcher textWatcher;

  
  com.loopj.android.http.AsyncHttpResponseHandler responseHandler = new ReportResponseHandler(this);
  
  public ReportPanel()
  {
    inflated = false;
    textWatcher = new ReportTextWatcher(this);
  }
  
  private void inflateView()
  {
    if (!inflated)
    {
      // The client is created lazily with the view, so it stays null until the first show.
      httpClient = new com.loopj.android.http.AsyncHttpClient();
      pageHost.activity.getLayoutInflater();
      view = LayoutInflater.from(pageHost.activity).inflate(R.layout.page_report, pageHost.container, false);
      pageHost.container.addView(view);
      // Sizes the status bar spacer to the host's statusBarHeight.
      view.findViewById(R.id.statusBarBackground).getLayoutParams().height = pageHost.statusBarHeight;
      reasonInput = ((EditText)view.findViewById(R.id.reportReason));
      contactInput = ((EditText)view.findViewById(R.id.reportContact));
      reasonInput.addTextChangedListener(textWatcher);
      contactInput.addTextChangedListener(textWatcher);
      submitButton = ((TextView)view.findViewById(R.id.reportBu));
      tipView = ((TextView)view.findViewById(R.id.reportTip));
      submitButton.setOnClickListener(new ReportSubmitListener(this));
      inflated = true;
    }
  }
  
  /**
   * Hides the tip and re-enables the inputs and submit, whatever the fields contain.
   */
  final void resetFormState()
  {
    tipView.setVisibility(View.GONE);
    submitButton.setEnabled(true);
    reasonInput.setEnabled(true);
    contactInput.setEnabled(true);
  }
  
  /**
   * Needs the view inflated, since it writes to the input fields directly.
   */
  public void reset()
  {
    try
    {
      request.cancel(true);
    }
    catch (Exception ignored) {}

    reasonInput.setText("");
    contactInput.setText("");
    resetFormState();
    // Both fields are now empty, so submit ends disabled even though resetFormState enabled it.
    submitButton.setEnabled(false);
  }
  
  public void show()
  {
    // Ignored while pageHost.isAnimating() is true.
    if (!pageHost.isAnimating())
    {
      inflateView();
      pageHost.switchPage(view, "Preport");
    }
  }
}
