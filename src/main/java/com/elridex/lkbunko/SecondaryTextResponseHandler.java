package com.elridex.lkbunko;

import org.apache.http.Header;

/**
 * Stores a fetched chapter body in pendingText, where LocalTextLoader reuses it for the matching
 * chapter instead of sending another request. Failures and exceptions leave pendingText unchanged.
 */
class SecondaryTextResponseHandler
  extends com.loopj.android.http.AsyncHttpResponseHandler
{
  final ChapterSelector reader;
  
  SecondaryTextResponseHandler(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  // request succeeded
  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
  {
    try
    {
      reader.pendingText = new String(responseBody);
      return;
    }
    catch (Exception ignored) {}
  }
  
  // request failed
  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {}
}
