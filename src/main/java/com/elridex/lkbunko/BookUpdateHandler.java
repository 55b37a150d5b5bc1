/*
 * Applies a book-update response to BookshelfPage, one entry of "data" at a time. For each book it
 * saves the index, queues the cover, and updates the repository and history. Books whose
 * _updateType is absent or 1 also get new chapters recorded, optional auto-cache downloads, and
 * their shelf marker view shown. Their names are then combined into a single notification. A
 * JSONException ends processing silently, and books already handled keep their changes.
 */
package com.elridex.lkbunko;

import android.app.Notification;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BookUpdateHandler extends AsyncHttpResponseHandler {
    final BookshelfPage fragment;

    BookUpdateHandler(BookshelfPage bookshelfFragment) {
        this.fragment = bookshelfFragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            JSONObject jsonObject = new JSONObject(new String(responseBody));
            // "code" is compared as a string. A response with no "code" at all is treated as
            // success.
            if (jsonObject.has("code") && !jsonObject.getString("code").equals("200")) {
                return;
            }

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            int idx = 0;
            int length = jsonArray.length();
            if (length > 0) {
                ArrayList<String> listName = new ArrayList<String>();
                while (idx < length) {
                    JSONObject book = jsonArray.getJSONObject(idx);
                    int id = book.getInt("_id");
                    this.fragment.downloadManager.currentBookId = 0;
                    this.fragment.downloadManager.saveBookIndex(book.toString(), id);
                    this.fragment.downloadManager.queueCover(id, -1L, book.getString("cover"));
                    this.fragment.bookRepository.updateBookInfo(id, book.getString("name"), book.getString("cover"), book.getString("nstv"), book.getString("nstc"), book.getLong("update"));
                    this.fragment.historyStore.updatePage(id, book.getString("name"), book.getString("cover"), book.getString("nstv"), book.getString("nstc"));
                    // A missing _updateType counts as type 1. Other types get only the index,
                    // cover and info updates above.
                    if (!book.has("_updateType") || book.getInt("_updateType") == 1) {
                        JSONArray varr;
                        if (book.has("_varr")) {
                            varr = book.getJSONArray("_varr");
                            // Auto-cache runs only when autoCache is on and getNetworkType returns
                            // exactly "WiFi". Each volume in _varr has its files removed and is
                            // then queued again.
                            if (this.fragment.userSession.autoCache && this.fragment.networkMonitor.getNetworkType().equals("WiFi")) {
                                int vidx = 0;
                                int vlength = varr.length();
                                while (vidx < vlength) {
                                    // A failure on one volume is swallowed, so the remaining
                                    // volumes are still queued.
                                    try {
                                        this.fragment.downloadManager.removeVolumeFiles(String.valueOf(id), String.valueOf(varr.getInt(vidx)));
                                        // The task string joins the book id, the volume id, a
                                        // label and 1000 with "|||". For example, book 12 and
                                        // volume 3 give "12|||3|||自动缓存|||1000".
                                        this.fragment.downloadManager.addDownload(id + "|||" + varr.getInt(vidx) + "|||自动缓存|||1000", book.getString("name"), book.getString("cover"));
                                    } catch (Exception e) {
                                    }
                                    vidx++;
                                }
                            }
                        } else {
                            // Without _varr, setNewChapters receives an empty array and no
                            // auto-cache happens.
                            varr = new JSONArray();
                        }

                        // Names are collected only when newNotice is set; otherwise no
                        // notification is posted.
                        if (this.fragment.userSession.newNotice) {
                            listName.add(book.getString("name"));
                        }

                        this.fragment.bookRepository.setNewChapters(id, book.getLong("update"), varr);
                        // A view whose id equals the book id must exist in shelfLayout. If not,
                        // findViewById returns null and the exception is not caught here.
                        this.fragment.shelfLayout.findViewById(id).setVisibility(View.VISIBLE);
                    }

                    idx++;
                }

                if (listName.size() > 0) {
                    if (listName.size() == 1) {
                        // One name "A" gives the title "A已更新~". Three names starting with "A" give
                        // "A等3本书已更新~".
                        fragment.notificationTitle = listName.get(0) + "已更新~";
                    } else {
                        fragment.notificationTitle = listName.get(0) + "等" + listName.size() + "本书已更新~";
                    }

                    int nameCount = listName.size();
                    fragment.notificationText = "";

                    // Names are joined with commas and no trailing comma. For example, [A, B]
                    // gives "A,B".
                    for (int idx1 = 0; idx1 < nameCount; ++idx1) {
                        fragment.notificationText = fragment.notificationText + listName.get(idx1);
                        if (idx1 + 1 != nameCount) {
                            fragment.notificationText = fragment.notificationText + ",";
                        }
                    }

                    fragment.notification = new Notification(R.drawable.ic_notification, fragment.notificationTitle, System.currentTimeMillis());
                    fragment.notification.setLatestEventInfo(fragment.activity, listName.size() + "本书更新啦~", fragment.notificationText, fragment.launchIntent);
                    // FLAG_AUTO_CANCEL removes the notification when the user taps it.
                    fragment.notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // Reusing downloadNotificationId means this notification replaces any
                    // notification already shown under that id.
                    fragment.notificationManager.notify(fragment.downloadNotificationId, fragment.notification);
                }

            }
        } catch (JSONException e) {
            return;
        }
    }

    /**
     * Network failures are ignored, so the shelf keeps its current data.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
