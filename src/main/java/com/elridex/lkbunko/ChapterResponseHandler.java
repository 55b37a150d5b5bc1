/*
 * Handles the server reply for a chapter's text. On success it stores the body on the reader,
 * hides the local-copy marker and renders the text. Rendering waits until 250 ms have passed since
 * the last page animation started. A network failure, or any exception while handling the reply,
 * shows an error on the reader.
 */
package com.elridex.lkbunko;

import android.view.View;

import org.apache.http.Header;

class ChapterResponseHandler
  extends com.loopj.android.http.AsyncHttpResponseHandler
{
  final ChapterSelector reader;
  
  ChapterResponseHandler(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  // request succeeded
  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
  {
    try
    {
      reader.chapterText = new String(responseBody);
      reader.sourceType = reader.settings.imageBaseUrl;
      reader.localText.setVisibility(View.GONE);
      long elapsed = System.currentTimeMillis() - reader.pageNavigator.lastAnimStart;
      if (elapsed >= 250L)
      {
        reader.loadChapterText();
        return;
      }
      // Example: the animation started 100 ms ago, so DelayedResponseRunnable renders the text 150
      // ms from now.
      reader.pageView.postDelayed(new DelayedResponseRunnable(this), 250L - elapsed);
      return;
    }
    catch (Exception e)
    {
      reader.showLoadError("-2");
    }
  }
  
  // request failed
  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
  {
    reader.showLoadError("网络请求失败");
  }
}
