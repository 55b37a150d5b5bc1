/*
 * Loads a book's detail from its cached index file and falls back to the network if that fails.
 * The file's lines are joined, optionally converted to Traditional Chinese, and parsed into
 * page.bookInfo. The size and first category are then stored, and loadBookDetail runs, delayed
 * through ReloadLocalRunnable if the page animation began less than 250 ms ago. Any exception,
 * including a missing file or invalid JSON, sends a signed POST to the book endpoint, and
 * page.bookCallback handles the reply.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import com.spreada.utils.chinese.ZHConverter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

class LoadLocalBookRunnable implements Runnable {

	final BookDetailPage page;

	/**
	 * The book whose cache directory is read, and which is requested on fallback.
	 */
	private final long bookId;

	LoadLocalBookRunnable(BookDetailPage bookDetailPage, long bookId) {
		this.page = bookDetailPage;
		this.bookId = bookId;
	}

	// Reads the cached book index; falls back to a network request if it is missing or invalid
	@Override
    public void run() {
        // For book 42 the path is rootPath followed by "42/index"; no separator is inserted before
        // the id.
        File dataFile = new File(page.cacheStore.rootPath + bookId + "/index");
        try {
            InputStream inputStream = new FileInputStream(dataFile);
            if (inputStream != null) {
                String line;
                StringBuilder stringBuilder = new StringBuilder();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                while ((line = bufferedReader.readLine()) != null) {
                    // readLine strips line breaks, and the lines are appended with nothing between
                    // them.
                    stringBuilder.append(line);
                }
                inputStream.close();
                inputStreamReader.close();
                if (page.settings.readTraditional) {
                    try {
                        page.bookInfo = new JSONObject(ZHConverter.convert(stringBuilder.toString(), ZHConverter.TRADITIONAL));
                    } catch (Exception e) {
                        page.bookInfo = new JSONObject(stringBuilder.toString());
                    }
                } else {
                    page.bookInfo = new JSONObject(stringBuilder.toString());
                }
                page.cacheAllButton.setTag(R.id.pageBookDownSize, Long.valueOf(page.bookInfo.getLong("size")));
                page.category = page.bookInfo.getJSONArray("cat").getInt(0);
                long diff = System.currentTimeMillis() - page.navigator.lastAnimStart;
                if (diff >= 250) {
                    page.loadBookDetail();
                } else {
                    page.refreshLayout.postDelayed(new ReloadLocalRunnable(this), (250 - diff));
                }
            }
        } catch (Exception e) {
            try {
                // The body is a small JSON object, for example
                // {"_id":42,"_ch":"<channel>","_build":7}, and its signature is sent in the
                // _sfhash header.
                String body = "{\"_id\":" + bookId + ",\"_ch\":\"" + page.settings.channel + "\",\"_build\":" + page.settings.buildNumber + "}";
                // The header is added to the shared httpClient, not to this request alone.
                page.httpClient.addHeader("_sfhash", page.settings.sign(body));
                // The request handle is kept in bookRequest, and the reply goes to bookCallback.
                page.bookRequest = page.httpClient.post(null, page.settings.apiBaseUrl + "book", new StringEntity(body, "utf-8"), "text/plain", page.bookCallback);
            } catch (UnsupportedEncodingException e1) {
                // The page is closed, as in the other failure paths.
                Toast.makeText(page.activity, "请求失败" + "\nError: -1", Toast.LENGTH_LONG).show();
                page.navigator.back(true);
            }
        }
    }
}
