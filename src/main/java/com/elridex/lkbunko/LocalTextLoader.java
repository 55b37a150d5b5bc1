/*
 * Loads a chapter's text, first from the offline cache file at rootPath/bookId/volumeId/textfile.
 * Text read from that file is marked local and rendered once 250 ms have passed since the last
 * page animation started. Any exception, including a missing file, starts the fallback path. That
 * path reuses pendingText when it belongs to this chapter; otherwise it posts a signed read_pure
 * request whose reply goes to chapterCallback. If that request cannot be built, the reader shows
 * error -1.
 */
package com.elridex.lkbunko;

import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.entity.StringEntity;

class LocalTextLoader
  implements Runnable
{
  final ChapterSelector reader;
  
  LocalTextLoader(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void run()
  {
    try
    {
      // rootPath is joined directly to bookId, so it must end with a path separator.
      File file = new File(new StringBuilder(String.valueOf(reader.offlineCache.rootPath)).append(reader.bookId).append("/").append(reader.volumeId).append("/").append(reader.currentChapter.get("textfile")).toString());
      InputStream inputStream = new FileInputStream(file);
      if (inputStream != null)
      {
        StringBuilder builder = new StringBuilder();
        InputStreamReader streamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(streamReader);
        for (;;)
        {
          String line = bufferedReader.readLine();
          if (line == null) {
            break;
          }
          // readLine strips line endings, so each line gets "\n" back; a last line that had no
          // newline also gains one.
          builder.append(line + "\n");
        }
        reader.chapterText = builder.toString();
        reader.sourceType = "local";
        reader.localTagShown = true;
        reader.localText.setVisibility(View.VISIBLE);
        long elapsed = System.currentTimeMillis() - reader.pageNavigator.lastAnimStart;
        if (elapsed >= 250L)
        {
          reader.loadChapterText();
        }
        else
        {
          // Example: the animation started 180 ms ago, so DelayedLoadRunnable3 renders the text 70
          // ms from now.
          reader.pageView.postDelayed(new DelayedLoadRunnable3(this), 250L - elapsed);
        }
        inputStream.close();
        streamReader.close();
        return;
      }
    }
    catch (Exception e)
    {
      String body;
      // pendingText is reused only when it was fetched for the current chapter id, which avoids a
      // second request.
      if ((reader.pendingChapterId == reader.chapterId) && (reader.pendingText != null))
      {
        reader.loadPendingText();
        return;
      }
      try
      {
        // Hand-built JSON body: the ids and build number are written as numbers and the channel is
        // written as a quoted string.
        body = new StringBuilder("{\"bookid\":").append(reader.bookId).append(",\"volid\":").append(reader.volumeId).append(",\"chapid\":").append(reader.chapterId).append(",\"_ch\":\"").append(reader.settings.channel).append("\",\"_build\":").append(reader.settings.buildNumber).append("}").toString();
        // sign is given the final body, so the body must not change after this.
        reader.requestClient.addHeader("_sfhash", reader.settings.sign(body));
        reader.chapterRequest = reader.requestClient.post(null, new StringBuilder(String.valueOf(reader.settings.apiBaseUrl)).append("read_pure").toString(), new StringEntity(body, "utf-8"), "text/plain", reader.chapterCallback);
        return;
      }
      catch (Exception e1)
      {
        reader.showLoadError("-1");
        return;
      }
    }
  }
}
