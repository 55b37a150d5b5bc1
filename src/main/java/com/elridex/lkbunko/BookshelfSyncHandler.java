/*
 * Handles the response of a bookshelf sync for BookshelfPage and branches on the integer "code".
 * For 200, the "remove", "rd" and "data" arrays are read in that order. Each of these arrays must
 * be present, or the JSONException path stops the rest and shows the retry toast. Code 401 and any
 * other code only show a toast.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a bookshelf sync response to the local repository: server-side removals, acknowledged
 * removals and added books. The shelf reloads only if books were removed or added.
 */
class BookshelfSyncHandler extends AsyncHttpResponseHandler {
    final BookshelfPage fragment;

    BookshelfSyncHandler(BookshelfPage bookshelfFragment) {
        this.fragment = bookshelfFragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The spinner is stopped before anything else, so every branch leaves it off unless a
        // reload turns it back on.
        this.fragment.refreshLayout.setRefreshing(false);
        try {
            JSONObject jsonObject = new JSONObject(new String(responseBody));
            switch (jsonObject.getInt("code")) {
                case 200:
                    boolean refreshShelf = false;
                    JSONArray jsonArray = jsonObject.getJSONArray("remove");
                    int i = 0;
                    int l = jsonArray.length();
                    if (l > 0) {
                        refreshShelf = true;
                        while (i < l) {
                            // Ids in "remove" are read as int, while ids in "rd" and "data" are
                            // read as long.
                            this.fragment.bookRepository.removeBook(jsonArray.getInt(i), true);
                            i++;
                        }
                    }

                    jsonArray = jsonObject.getJSONArray("rd");
                    i = 0;
                    l = jsonArray.length();
                    if (l > 0) {
                        // Purging acknowledged removals never sets refreshShelf, so it does not trigger a
                        // reload.
                        ArrayList<Long> listRead = new ArrayList<Long>();
                        while (i < l) {
                            listRead.add(jsonArray.getLong(i));
                            i++;
                        }
                        this.fragment.bookRepository.purgeRemovedIds(listRead);
                    }

                    jsonArray = jsonObject.getJSONArray("data");
                    l = jsonArray.length();
                    if (l > 0) {
                        for (i = 0; i < l; i++) {
                            JSONObject book = jsonArray.getJSONObject(i);
                            // Each added book gets its u and up values, then its reading position
                            // from vid, cid, vn and cn. Finally saveChapterProgress receives
                            // progress p along with the fixed arguments 1, -2 and -2.
                            this.fragment.bookRepository.addBookFull(book.getLong("_id"), book.getString("cover"), book.getString("name"), book.getString("nstv"), book.getString("nstc"), book.getLong("u"), book.getLong("up"), false);
                            this.fragment.bookRepository.updateProgress(book.getLong("_id"), book.getLong("vid"), book.getLong("cid"), book.getString("vn"), book.getString("cn"));
                            this.fragment.bookRepository.saveChapterProgress(book.getLong("_id"), book.getLong("vid"), book.getLong("cid"), 1, -2, -2, book.getDouble("p"));
                        }
                        refreshShelf = true;
                    }

                    if (refreshShelf) {
                        // The spinner is shown again while reloadBooks(false) rebuilds the shelf.
                        this.fragment.refreshLayout.setRefreshing(true);
                        this.fragment.reloadBooks(false);
                        return;
                    }
                    this.fragment.refreshLayout.setRefreshing(false);
                    return;

                case 401:
                    Toast.makeText(this.fragment.activity, "登录状态已过期，请重新登录", Toast.LENGTH_LONG).show();
                    return;

                default:
                    Toast.makeText(this.fragment.activity, "书架同步失败，请手动下拉刷新以重试", Toast.LENGTH_LONG).show();
                    return;
            }
        } catch (JSONException e) {
            // A malformed body or a missing array ends here. Repository changes made for the
            // arrays read before the error are kept.
            this.fragment.refreshLayout.setRefreshing(false);
            Toast.makeText(this.fragment.activity, "书架同步失败，请手动下拉刷新以重试", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        this.fragment.refreshLayout.setRefreshing(false);

        // When statusCode is 0, such as when no HTTP response was received, the failure is silent
        // apart from stopping the spinner.
        if (statusCode != 0) {
            Toast.makeText(this.fragment.activity, "书架同步失败，请手动下拉刷新以重试", Toast.LENGTH_LONG).show();
        }
    }
}
