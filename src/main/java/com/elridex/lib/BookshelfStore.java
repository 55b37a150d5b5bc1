/*
 * Keeps a reader's bookshelf, reading positions and removed-book ids as three JSON arrays held in
 * memory and mirrored as strings in SharedPreferences under "pageBookshelfJson",
 * "pageBookshelfJsonP" and "pageBookshelfJsonR". Books on the shelf carry their own progress,
 * while progress for books not on the shelf goes to a separate list, and adding a book back copies
 * that saved progress onto the new shelf entry. Each volume's position lives in a "plist" object
 * keyed "v" plus the volume id. Most mutators change the arrays, write the whole affected array
 * through the shared editor and commit. Changes that affect drawing raise dirtyState. The public
 * bookCache field must be set before removeBook is called, because that method uses it to delete
 * or cancel a book's files.
 */
package com.elridex.lib;

import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookshelfStore {
    /**
     * Dirty state for bookshelf rendering
     *
     * clean = 0,
     * reloadAll = 1,
     * reloadNew = 2
     */
    public int dirtyState = 1;

    /**
     * Pointer to the DownloadManager class for file management
     */
    public DownloadManager bookCache;

    /**
     * Shelf entries, one JSON object per book, with "bookid", "volid", "chapid", "progressname",
     * "chaprank", "update", "plist" and optional "faved", "hasnew", "narr" and "u" keys.
     */
    private JSONArray bookshelf;
    /**
     * Book ids passed to removeBook. They stay here until purgeRemovedIds drops them or the book
     * is added again.
     */
    private JSONArray removedIds;
    /**
     * Progress entries for books that are not on the shelf. They have the same progress keys as
     * shelf entries and are capped by saveProgress.
     */
    private JSONArray progressList;

    /**
     * Every write goes through this editor. Most mutators call commit right after putting a value.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    /**
     * All three arrays are loaded before either upgrade runs, because both upgrades walk the
     * loaded data. The upgrades run in this order since upgradeProgressPages expects every shelf
     * entry to already have a "plist" object. A missing key loads as "[]". Stored text that fails
     * to parse leaves that array empty rather than failing construction.
     */
    public BookshelfStore(SharedPreferences prefs, SharedPreferences.Editor ed) {
        preferences = prefs;
        editor = ed;

        bookshelf = new JSONArray();
        try {
            bookshelf = new JSONArray(preferences.getString("pageBookshelfJson", "[]"));
        } catch (Exception e) {
        }
        removedIds = new JSONArray();
        try {
            removedIds = new JSONArray(preferences.getString("pageBookshelfJsonR", "[]"));
        } catch (Exception e) {
        }
        progressList = new JSONArray();
        try {
            progressList = new JSONArray(preferences.getString("pageBookshelfJsonP", "[]"));
        } catch (Exception e) {
        }

        if (!preferences.getBoolean("clearProgress_083001", false)) {
            upgradeProgressEntries();
        }

        if (!preferences.getBoolean("clearProgress_091901", false)) {
            upgradeProgressPages();
        }
    }

    /**
     * Children are removed before their directory because File.delete does not remove a non-empty
     * directory. A null listFiles result, which happens on an I/O error, still falls through to a
     * single delete attempt. A path that does not exist is ignored.
     */
    private void deleteRecursively(File f) {
        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null && files.length != 0) {
                    for (File c : files)
                        deleteRecursively(c);
                    f.delete();
                } else {
                    f.delete();
                }
            }
        }
    }

    /**
     * Creates or updates the off-shelf progress entry for bookid. A new entry starts with an empty
     * "plist", and the top-level fields are always overwritten. A volume entry is only created
     * when "v"+volid is missing, starting at page 1, percent 0 and p 0.0, so a stored position for
     * that volume survives. Example: for volid 3 with no "v3" key, plist gains
     * {"chapid":chapid,"p":0.0,"page":1,"percent":0}.
     */
    private void saveProgress(long bookid, long volid, long chapid, String progressname, String chaprank) {
        int i = findProgressIndex(bookid);
        if (i == -1) {
            progressList.put(new JSONObject());
            i = progressList.length() - 1;
            try {
                progressList.getJSONObject(i).put("plist", new JSONObject());
            } catch (Exception e) {
                // Should be impossible!
            }
        }

        try {
            JSONObject book = progressList.getJSONObject(i);
            book.put("bookid", bookid);
            book.put("volid", volid);
            book.put("chapid", chapid);
            book.put("progressname", progressname);
            book.put("chaprank", chaprank);
            book.put("update", System.currentTimeMillis());

            JSONObject plist = book.getJSONObject("plist");
            if (!plist.has("v" + volid)) {
                plist.put("v" + volid, new JSONObject());
                JSONObject volProgress = plist.getJSONObject("v" + volid);

                volProgress.put("chapid", chapid);
                volProgress.put("p", 0.0);
                volProgress.put("page", 1);
                volProgress.put("percent", 0);
            }
        } catch (Exception e) {
        }

        // Keep only the 100 entries that sort first by update time once the list grows past 200
        if (progressList.length() > 200) {
            // The trim only runs once the list reaches 201 entries, and it then keeps 100 of them,
            // so it does not run again on every save. If reading or sorting throws, the list keeps
            // its full length.
            try {
                ArrayList<JSONObject> objs = new ArrayList<JSONObject>();
                for (int j = 0, k = progressList.length(); j < k; j++) {
                    objs.add(progressList.getJSONObject(j));
                }
                Collections.sort(objs, new JsonKeyComparator("update"));
                progressList = new JSONArray();
                for (int j = 0; j < 100; j++) {
                    progressList.put(objs.get(j));
                }
            } catch (Exception e) {
            }
        }

        editor.putString("pageBookshelfJsonP", progressList.toString());
        editor.commit();
    }

    /**
     * Rebuilds the removed-id list without bookid, then persists it. A non-numeric entry stops the
     * copy, so that entry and every id after it are dropped from the stored list.
     */
    private void removeRemovedId(long bookid) {
        JSONArray removedIds2 = new JSONArray();
        for (int i = 0, j = removedIds.length(); i < j; i++) {
            try {
                if (removedIds.getLong(i) != bookid) {
                    removedIds2.put(removedIds.getLong(i));
                }
            } catch (Exception e) {
                break;
            }
        }
        removedIds = removedIds2;
        editor.putString("pageBookshelfJsonR", removedIds.toString());
        editor.commit();
    }

    /**
     * Linear search by "bookid" over the off-shelf progress list. It returns -1 when nothing
     * matches, and also when the scan reaches an entry that can't be read as an object with a
     * numeric "bookid", so later entries are not searched.
     */
    private int findProgressIndex(long bookid) {
        int i = -1;
        for (int r = 0, l = progressList.length() ; r < l; r++) {
            try {
                JSONObject thisBook = progressList.getJSONObject(r);
                if (thisBook.getLong("bookid") == bookid) {
                    return r;
                }
            } catch (Exception e) {
                return i;
            }
        }
        return i;
    }

    /**
     * One-time migration, applied the same way to shelf entries and to off-shelf entries. A
     * missing "chapid" becomes -1 and a missing "plist" becomes an empty object. A "plist" stored
     * as a JSON string is parsed back into an object. Then a volume entry for the current "volid"
     * is built from the old top-level "page" and "percent", or from 1 and 0 when they are absent.
     * For example, volid 3 with page 12 and percent 40 gives plist "v3" =
     * {"chapid":…,"page":12,"percent":40}. An entry without a numeric "volid" throws and is
     * skipped as it stands.
     */
    private void upgradeProgressEntries() {
        for (int i = 0, j = bookshelf.length(); i < j; i++) {
            try {
                JSONObject book = bookshelf.getJSONObject(i);
                if (!book.has("chapid")) {
                    book.put("chapid", -1);
                }
                if (!book.has("plist")) {
                    book.put("plist", new JSONObject());
                } else {
                    try {
                        book.getJSONObject("plist");
                    } catch (Exception e) {
                        book.put("plist", new JSONObject(book.getString("plist")));
                    }
                }

                if (!book.getJSONObject("plist").has("v" + book.getLong("volid"))) {
                    book.getJSONObject("plist").put("v" + book.getLong("volid"), new JSONObject());
                    JSONObject volProgress = book.getJSONObject("plist").getJSONObject("v" + book.getLong("volid"));

                    volProgress.put("chapid", book.getLong("chapid"));
                    if (book.has("page")) {
                        volProgress.put("page", book.getLong("page"));
                    } else {
                        volProgress.put("page", 1);
                    }
                    if (book.has("percent")) {
                        volProgress.put("percent", book.getLong("percent"));
                    } else {
                        volProgress.put("percent", 0);
                    }
                }
            } catch (Exception e) {
            }
        }
        for (int i = 0, j = progressList.length(); i < j; i++) {
            try {
                JSONObject book = progressList.getJSONObject(i);
                if (!book.has("chapid")) {
                    book.put("chapid", -1);
                }
                if (!book.has("plist")) {
                    book.put("plist", new JSONObject());
                } else {
                    try {
                        book.getJSONObject("plist");
                    } catch (Exception e) {
                        book.put("plist", new JSONObject(book.getString("plist")));
                    }
                }

                if (!book.getJSONObject("plist").has("v" + book.getLong("volid"))) {
                    book.getJSONObject("plist").put("v" + book.getLong("volid"), new JSONObject());
                    JSONObject volProgress = book.getJSONObject("plist").getJSONObject("v" + book.getLong("volid"));

                    volProgress.put("chapid", book.getLong("chapid"));
                    if (book.has("page")) {
                        volProgress.put("page", book.getLong("page"));
                    } else {
                        volProgress.put("page", 1);
                    }
                    if (book.has("percent")) {
                        volProgress.put("percent", book.getLong("percent"));
                    } else {
                        volProgress.put("percent", 0);
                    }
                }
            } catch (Exception e) {
            }
        }
        // Marks the upgrade as done through the shared editor. The constructor checks this flag
        // before running the migration.
        editor.putBoolean("clearProgress_083001", true);
    }

    /**
     * Adds "p":0.0 to every per-volume entry of every shelf book that lacks it, so later
     * getDouble("p") reads in getChapterProgress and getLastReadProgress do not throw. A book
     * whose "plist" is missing or not an object is skipped.
     */
    private void upgradeProgressPages() {
        for (int i = 0, j = bookshelf.length(); i < j; i++) {
            try {
                JSONObject book = bookshelf.getJSONObject(i);
                JSONObject plist = book.getJSONObject("plist");
                Iterator<?> plistKeys = plist.keys();
                while (plistKeys.hasNext()) {
                    JSONObject volProgress = plist.getJSONObject(plistKeys.next().toString());
                    if (!volProgress.has("p")) {
                        volProgress.put("p", 0.0);
                    }
                }
            } catch (Exception e) {
            }
        }
        // Recorded on the shared editor so the constructor skips this pass once the flag is
        // stored.
        editor.putBoolean("clearProgress_091901", true);
    }

    /**
     * Reorders the shelf with JsonKeyComparator on "update". It only changes the in-memory array,
     * so callers persist the result afterwards. If any element is not a JSON object, the copy
     * throws and the shelf keeps its previous order.
     */
    private void sortBookshelf() {
        JSONArray bookshelf2 = new JSONArray();
        ArrayList<JSONObject> objs = new ArrayList<JSONObject>();
        int len = bookshelf.length();
        try {
            for (int i = 0; i < len; i++) {
                objs.add(bookshelf.getJSONObject(i));
            }
            Collections.sort(objs, new JsonKeyComparator("update"));
            for (int i = 0, l = objs.size(); i < l; i++) {
                bookshelf2.put(objs.get(i));
            }
            bookshelf = bookshelf2;
        } catch (Exception e) {
            /* Ignored */
        }
    }

    /**
     *  Reset the bookshelf object
     */
    public void reset() {
        // Reset to 1 so the whole shelf is redrawn after clearing.
        dirtyState = 1;
        bookshelf = new JSONArray();
        removedIds = new JSONArray();
        progressList = new JSONArray();

        editor.putString("pageBookshelfJson", "[]");
        editor.putString("pageBookshelfJsonR", "[]");
        editor.putString("pageBookshelfJsonP", "[]");
        editor.commit();
    }

    /**
     * Clear the 'Favorite' status from the bookshelf object
     * @param lightnovel_id light novel id
     */
    public void clearFaved(long lightnovel_id) {
        // Removes "faved" from the first shelf entry with this bookid and persists only on a
        // match. An unreadable entry ends the search without writing.
        for (int i = 0, j = bookshelf.length(); i < j; i++) {
            try {
                JSONObject book = bookshelf.getJSONObject(i);
                if (book.getLong("bookid") == lightnovel_id) {
                    book.remove("faved");
                    editor.putString("pageBookshelfJson", bookshelf.toString());
                    editor.commit();
                    return;
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Remove an id from the "narr" list of a bookshelf entry
     * @param bookid lightnovel_id
     * @param removableId id to be removed
     */
    public void removeNarrId(long bookid, long removableId) {
        // The "narr" array is rebuilt without any occurrence of removableId, so duplicates are all
        // removed. Nothing is written when the book is absent, has no "narr", or has an empty one.
        // A non-numeric value in "narr" throws and leaves the entry unchanged.
        int i = findBookIndex(bookid);
        if (i != -1) {
            try {
                if (bookshelf.getJSONObject(i).has("narr")) {
                    JSONArray narr = bookshelf.getJSONObject(i).getJSONArray("narr");
                    int r = 0, j = narr.length();
                    if (j > 0) {
                        JSONArray narr2 = new JSONArray();
                        for (; r < j; r++) {
                            if (narr.getLong(r) != removableId) {
                                narr2.put(narr.getLong(r));
                            }
                        }
                        bookshelf.getJSONObject(i).put("narr", narr2);
                        editor.putString("pageBookshelfJson", bookshelf.toString());
                        editor.commit();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * source 1 writes into the shelf entry and touches its "update" time. Any other value writes
     * into the off-shelf progress list without touching "update". The volume entry is created if
     * missing and then fully overwritten. When the book is not found in the chosen list, the index
     * is -1, the getJSONObject call throws, and nothing is stored.
     */
    public void saveChapterProgress(long bookid, long volid, long chapid, long source, long page, long percent, double p) {
        int i = source == 1 ? findBookIndex(bookid) : findProgressIndex(bookid);
        try {
            if (source == 1) {
                bookshelf.getJSONObject(i).put("update", System.currentTimeMillis());
                JSONObject plist = bookshelf.getJSONObject(i).getJSONObject("plist");
                JSONObject volProgress;
                if (!plist.has("v" + volid)) {
                    plist.put("v" + volid, new JSONObject());
                }
                volProgress = plist.getJSONObject("v" + volid);

                volProgress.put("chapid", chapid);
                volProgress.put("p", p);
                volProgress.put("page", page);
                volProgress.put("percent", percent);

                editor.putString("pageBookshelfJson", bookshelf.toString());
                editor.commit();
            } else {
                JSONObject plist = progressList.getJSONObject(i).getJSONObject("plist");
                JSONObject volProgress;
                if (!plist.has("v" + volid)) {
                    plist.put("v" + volid, new JSONObject());
                }
                volProgress = plist.getJSONObject("v" + volid);

                volProgress.put("chapid", chapid);
                volProgress.put("p", p);
                volProgress.put("page", page);
                volProgress.put("percent", percent);

                editor.putString("pageBookshelfJsonP", progressList.toString());
                editor.commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Update bookshelf's lastReadProgress
     * @param lightnovel_id Updated Light Novel
     * @param volid Updated Volume ID
     * @param chapterid Updated Chapter ID
     * @param progressname Updated Progress Name
     * @param chaprank Updated Chapter Ranking
     */
    public void updateProgress(long lightnovel_id, long volid, long chapterid, String progressname, String chaprank) {
        // Shelf books get their progress fields updated in place. Books that are not on the shelf
        // go to saveProgress instead, so their position is still kept.
        int i = -1;

        try {
            i = findBookIndex(lightnovel_id);
            if (i == -1) {
                saveProgress(lightnovel_id, volid, chapterid, progressname, chaprank);
            } else {
                // Set to 1 rather than 2 because the new "update" time can move the book to a
                // different place in the sorted shelf.
                dirtyState = 1;

                JSONObject thisBook = bookshelf.getJSONObject(i);

                thisBook.put("volid", volid);
                thisBook.put("chapid", chapterid);
                thisBook.put("progressname", progressname);
                thisBook.put("chaprank", chaprank);
                thisBook.put("update", System.currentTimeMillis());

                // The shelf is re-sorted before it is saved, so the stored order stays consistent
                // with the "update" values.
                sortBookshelf();

                editor.putString("pageBookshelfJson", bookshelf.toString());
                editor.commit();
            }
        } catch (Exception je) {
            /* Ignored */
        }
    }

    /**
     * Mark a book as having new entries and store its "narr" id list
     * @param lightnovel_id Light Novel To Update
     * @param u value stored under "u"
     * @param narr A json array of ids
     */
    public void setNewChapters(long lightnovel_id, long u, JSONArray narr) {
        // Does nothing for books that are not on the shelf. The "narr" array is stored as passed
        // in.
        int i = findBookIndex(lightnovel_id);
        if (i != -1) {
            try {
                // Only a clean state is raised to 2, so a pending full reload (1) is never
                // downgraded to a partial one.
                if (dirtyState == 0) {
                    dirtyState = 2;
                }

                bookshelf.getJSONObject(i).put("hasnew", true);
                bookshelf.getJSONObject(i).put("narr", narr);
                bookshelf.getJSONObject(i).put("update", System.currentTimeMillis());
                bookshelf.getJSONObject(i).put("u", u);

                sortBookshelf();

                editor.putString("pageBookshelfJson", bookshelf.toString());
                editor.commit();
            } catch (Exception je) {
                /* Ignored */
            }
        }
    }

    /**
     * Shorthand for addBookFull with the current time as "update" and info true, so the new entry
     * is not marked "faved".
     */
    public void addBook(long lightnovel_id, String cover, String bookname, String nstv, String nstc, long u) {
        addBookFull(lightnovel_id, cover, bookname, nstv, nstc, u, System.currentTimeMillis(), true);
    }

    /**
     * Ignores ids that are already on the shelf. A new entry starts with volid 0, chapid 0 and "x"
     * for progressname and chaprank, where "x" marks a book that has no reading progress yet. If
     * the off-shelf list has an entry for this id, its position and "plist" replace those
     * defaults, so progress saved by removeBook comes back.
     */
    public void addBookFull(long lightnovel_id, String cover, String bookname, String nstv, String nstc, long u, long update, boolean info) {
        int i = findBookIndex(lightnovel_id);
        if (i == -1) {
            dirtyState = 1;
            try {
                JSONObject book = new JSONObject();

                book.put("bookid", lightnovel_id);
                book.put("cover", cover);
                book.put("bookname", bookname);
                book.put("nstv", nstv);
                book.put("nstc", nstc);
                book.put("hasnew", false);
                book.put("update", update);
                // Passing info false marks the book as "faved", which getFavedBookId later finds.
                if (!info) {
                    book.put("faved", true);
                }
                book.put("u", u);

                book.put("volid", 0);
                book.put("chapid", 0);
                book.put("progressname", "x");
                book.put("chaprank", "x");
                book.put("plist", new JSONObject());
                int j = findProgressIndex(lightnovel_id);
                // If any of these reads throws, the fields copied so far stay and the remaining
                // ones keep their defaults.
                if (j != -1) {
                    try {
                        book.put("volid", progressList.getJSONObject(j).getLong("volid"));
                        book.put("chapid", progressList.getJSONObject(j).getLong("chapid"));
                        book.put("progressname", progressList.getJSONObject(j).getString("progressname"));
                        book.put("chaprank", progressList.getJSONObject(j).getString("chaprank"));
                        book.put("plist", progressList.getJSONObject(j).getJSONObject("plist"));
                    } catch (Exception e) {
                    }
                }

                bookshelf.put(book);
                sortBookshelf();

                // A re-added book leaves the removed-id list, and that method also commits the
                // editor.
                removeRemovedId(lightnovel_id);
                editor.putString("pageBookshelfJson", bookshelf.toString());
                editor.commit();
            } catch (Exception je) {
                /* Ignored */
            }
        }
    }

    /**
     * The id is appended to the removed-id list first, even when the book is not on the shelf, and
     * it is not checked for duplicates. Before the shelf entry is dropped, its position is copied
     * into the off-shelf progress list so addBookFull can restore it later. The shelf is then
     * rebuilt with every element except index i.
     */
    public void removeBook(long bookid, boolean purge) {
        int j;
        try {
            removedIds.put(bookid);
            editor.putString("pageBookshelfJsonR", removedIds.toString());

            int i = findBookIndex(bookid);
            if (i != -1) {
                dirtyState = 1;

                try {
                    saveProgress(((JSONObject)bookshelf.get(i)).getLong("bookid"),
                            ((JSONObject)bookshelf.get(i)).getLong("volid"),
                            ((JSONObject)bookshelf.get(i)).getLong("chapid"),
                            ((JSONObject)bookshelf.get(i)).getString("progressname"),
                            ((JSONObject)bookshelf.get(i)).getString("chaprank"));
                } catch (Exception e) {
                }

                // No download record: the folder is deleted. Download record with purge: the
                // book's downloads are removed (the running one cancelled, the next queued one
                // started), then the folder and the record are both dropped.
                if (!bookCache.downloadData.has(bookid + "")) {
                    deleteRecursively(new File(bookCache.rootPath + bookid + "/"));
                } else if (bookCache.downloadData.has(bookid + "") && purge) {
                    bookCache.removeBook(bookid);
                    deleteRecursively(new File(bookCache.rootPath + bookid + "/"));
                    bookCache.downloadData.remove(bookid + "");
                } // Otherwise we removed a book, but it's present in downloads still
                // Called in every case where the book was found, including the case that keeps the
                // downloads.
                bookCache.cancelBook(bookid);

                JSONArray bookshelf2 = new JSONArray();
                j = bookshelf.length();

                for (int h = 0; h < j; h++) {
                    if (h != i) {
                        bookshelf2.put(bookshelf.get(h));
                    }
                }
                bookshelf = bookshelf2;

                editor.putString("pageBookshelfJson", bookshelf.toString());
                editor.commit();
            }
        } catch (Exception je) {
            /* Ignored */
        }
    }

    /**
     * Remove Multiple Deleted Book IDs from the Removed ID Store
     * @param removableIds List of deleted Light Novel Ids
     */
    public void purgeRemovedIds(ArrayList<Long> removableIds) {
        // Keeps only the removed ids that are not in removableIds. Each long is boxed for indexOf,
        // so the comparison uses Long.equals. A non-numeric stored entry stops the copy, which
        // drops it and everything after it.
        JSONArray removedIds2 = new JSONArray();
        for (int i = 0, j = removedIds.length(); i < j; i++) {
            try {
                if (removableIds.indexOf(removedIds.getLong(i)) == -1) {
                    removedIds2.put(removedIds.getLong(i));
                }
            } catch (Exception e) {
                break;
            }
        }
        removedIds = removedIds2;
        editor.putString("pageBookshelfJsonR", removedIds.toString());
        editor.commit();
    }

    /**
     * Get list of Narr Ids associated with a book
     * @param bookid book to get Narr ID list from
     * @return List of Narr Ids, or an empty list
     */
    public ArrayList<Long> getNarrIds(long bookid) {
        // Returns a new list filled from the shelf entry's "narr" array. A read failure partway
        // through returns the ids collected up to that point.
        ArrayList<Long> narrIds = new ArrayList<Long>();
        int i = findBookIndex(bookid);
        if (i != -1) {
            try {
                if (bookshelf.getJSONObject(i).has("narr")) {
                    JSONArray narr = bookshelf.getJSONObject(i).getJSONArray("narr");

                    for (int j = 0, k = narr.length(); j < k; j++) {
                        narrIds.add(narr.getLong(j));
                    }
                }
            } catch (Exception je) {
                /* Ignored */
            }
        }

        return narrIds;
    }

    /**
     * Export the bookshelf entries as comma-separated summary strings
     * @return list of light novel summary and progress info
     */
    public JSONArray exportSummaries() {
        // Each string has the form bookid,volid,chapid,progressname,chaprank,update,p. Commas are
        // stripped from the two names so each field stays separable. Example: book 12, volume 3,
        // chapter 45, names "Vol, 1" and "Ch 2", update 1000 and p 0.5 give "12,3,45,Vol 1,Ch
        // 2,1000,0.5". When the current volume has no entry or no "p", the last field is "0.0".
        // The first entry that can't be read ends the export.
        JSONArray usefulProps = new JSONArray();
        for (int i = 0, j = bookshelf.length(); i < j; i++) {
            try {
                JSONObject thisBook = bookshelf.getJSONObject(i);
                String bookJson = thisBook.getLong("bookid") + "," +
                        thisBook.getLong("volid") + "," +
                        thisBook.getLong("chapid") + "," +
                        thisBook.getString("progressname").replace(",", "") + "," +
                        thisBook.getString("chaprank").replace(",", "") + "," +
                        thisBook.getLong("update") + ",";
                if (thisBook.getJSONObject("plist").has("v" + thisBook.getLong("volid"))) {
                    JSONObject volProgress = thisBook.getJSONObject("plist").getJSONObject("v" + thisBook.getLong("volid"));
                    if (volProgress.has("p")) {
                        bookJson += volProgress.getDouble("p");
                    } else {
                        bookJson += "0.0";
                    }
                } else {
                    bookJson += "0.0";
                }
                usefulProps.put(bookJson);
            } catch (Exception e) {
                break;
            }
        }
        return usefulProps;
    }

    /**
     * Overwrites the display fields of a shelf book without changing "update", so the shelf is not
     * re-sorted.
     */
    public void updateBookInfo(long lightnovel_id, String bookname, String cover, String nstv, String nstc, long u) {
        int i = findBookIndex(lightnovel_id);
        if (i != -1) {
            try {
                if (dirtyState == 0) {
                    dirtyState = 2;
                }

                bookshelf.getJSONObject(i).put("cover", cover);
                bookshelf.getJSONObject(i).put("bookname", bookname);
                bookshelf.getJSONObject(i).put("nstv", nstv);
                bookshelf.getJSONObject(i).put("nstc", nstc);
                bookshelf.getJSONObject(i).put("u", u);

                editor.putString("pageBookshelfJson", bookshelf.toString());
                editor.commit();
            } catch (Exception je) {
                /* Ignored */
            }
        }
    }

    /**
     * Progress of a volume of a book
     * @param bookid Light Novel ID
     * @param volid Volume ID
     * @return
     * [0] = Page Number
     * [1] = Percent
     * [2] = Chapter ID
     * [3] = p (* 1000000)
     */
    public long[] getChapterProgress(long bookid, long volid) {
        // Shelf data is checked first and the off-shelf list only as a fallback. A "chaprank" of
        // "x" means no progress, and the result then stays {-1,-1,-1,1}. A volume without an entry
        // gets a default one added in memory, but it is not persisted here. p is scaled to a long:
        // p 0.25 gives 250000, and the cast truncates any digits beyond six places.
        long[] result = {-1, -1, -1, 1};

        int i = findBookIndex(bookid);
        int j = findProgressIndex(bookid);

        try {
            if (i > -1) {
                JSONObject thisBook = bookshelf.getJSONObject(i);

                if (!thisBook.getString("chaprank").equals("x")) {
                    JSONObject plist = thisBook.getJSONObject("plist");
                    JSONObject volProgress;
                    if (!plist.has("v" + volid)) {
                        plist.put("v" + volid, new JSONObject());
                        volProgress = plist.getJSONObject("v" + volid);

                        volProgress.put("chapid", -1);
                        volProgress.put("p", 0.0);
                        volProgress.put("page", 1);
                        volProgress.put("percent", 0);
                    } else {
                        volProgress = plist.getJSONObject("v" + volid);
                    }

                    result[0] = volProgress.getLong("page");
                    result[1] = volProgress.getLong("percent");
                    result[2] = volProgress.getLong("chapid");
                    result[3] = (long)(volProgress.getDouble("p") * 1000000);
                }
            } else if (j > -1) {
                JSONObject thisBook = progressList.getJSONObject(j);

                if (!thisBook.getString("chaprank").equals("x")) {
                    JSONObject plist = thisBook.getJSONObject("plist");
                    JSONObject volProgress;
                    if (!plist.has("v" + volid)) {
                        plist.put("v" + volid, new JSONObject());
                        volProgress = plist.getJSONObject("v" + volid);

                        volProgress.put("chapid", -1);
                        volProgress.put("p", 0.0);
                        volProgress.put("page", 1);
                        volProgress.put("percent", 0);
                    } else {
                        volProgress = plist.getJSONObject("v" + volid);
                    }

                    result[0] = volProgress.getLong("page");
                    result[1] = volProgress.getLong("percent");
                    result[2] = volProgress.getLong("chapid");
                    result[3] = (long)(volProgress.getDouble("p") * 1000000);
                }
            }
        } catch (Exception e) {
            /* Ignored */
        }

        return result;
    }

    /**
     * For source 1 the name is read from the shelf, otherwise from the off-shelf list. It joins
     * progressname and chaprank with "-", so "Vol 2" and "5" give "Vol 2-5". An unknown book gives
     * index -1, the read throws, and "" is returned.
     */
    public String getProgressName(long lightnovel_id, long source) {
        String name = "";
        int i = source == 1 ? findBookIndex(lightnovel_id) : findProgressIndex(lightnovel_id);
        try {
            name = source == 1 ? bookshelf.getJSONObject(i).getString("progressname") + "-" + bookshelf.getJSONObject(i).getString("chaprank") :
                    progressList.getJSONObject(i).getString("progressname") + "-" + progressList.getJSONObject(i).getString("chaprank");
        } catch (Exception e) {
            // Method should return an empty string otherwise
        }

        return name;
    }

    /**
     * Returns the live array, so changes made by the caller show up here but are only stored on
     * the next write of this list.
     */
    public JSONArray getRemovedIds() { return removedIds; }

    /**
     * Clears "hasnew" and persists only when it was true, which avoids a write and a redraw flag
     * on repeat calls.
     */
    public void clearNewFlag(long lightnovel_id) {
        int i = findBookIndex(lightnovel_id);
        if (i != -1) {
            try {
                if (bookshelf.getJSONObject(i).getBoolean("hasnew")) {
                    if (dirtyState == 0) {
                        dirtyState = 2;
                    }

                    bookshelf.getJSONObject(i).put("hasnew", false);

                    editor.putString("pageBookshelfJson", bookshelf.toString());
                    editor.commit();
                }
            } catch (Exception je) {
                /* Ignored */
            }
        }
    }

    /**
     * Returns the live shelf array. Changes made by the caller are only stored when a later
     * mutator writes the shelf.
     */
    public JSONArray getBookshelf() { return bookshelf; }

    /**
     * Last read progress of a light novel
     * @param lightnovel_id Light Novel to get progress details
     * @return [0] = Volume ID
     * [1] = Page Number
     * [2] = Percent
     * [3] = Bookshelf Entry (1) vs Progress (2)
     * [4] = Chapter ID
     * [5] = p (* 1000000)
     */
    public long[] getLastReadProgress(long lightnovel_id) {
        // Uses the book's current "volid" to choose the volume entry. Index [3] says where the
        // data came from: 1 for the shelf and 2 for the off-shelf list. When neither list has
        // progress, or "chaprank" is "x", the defaults {-1,-1,-1,1,-1,1} are returned. A shelf
        // entry with "x" does not fall back to the off-shelf list. A missing volume entry is
        // created with defaults in memory only. As in getChapterProgress, p 0.25 gives 250000 in
        // [5].
        long[] result = { -1, -1, -1, 1, -1, 1 };

        int i = findBookIndex(lightnovel_id);
        int j = findProgressIndex(lightnovel_id);
        try {
            if (i > -1) {
                if (!bookshelf.getJSONObject(i).getString("chaprank").equals("x")) {
                    result[0] = ((JSONObject)bookshelf.get(i)).getLong("volid");
                    JSONObject plist = bookshelf.getJSONObject(i).getJSONObject("plist");

                    JSONObject volProgress;
                    if (!plist.has("v" + result[0])) {
                        plist.put("v" + result[0], new JSONObject());
                        volProgress = plist.getJSONObject("v" + result[0]);

                        volProgress.put("chapid", -1);
                        volProgress.put("p", 0.0);
                        volProgress.put("page", 1);
                        volProgress.put("percent", 0);
                    } else {
                        volProgress = plist.getJSONObject("v" + result[0]);
                    }

                    result[1] = volProgress.getLong("page");
                    result[2] = volProgress.getLong("percent");
                    result[3] = 1;
                    result[4] = volProgress.getLong("chapid");
                    result[5] = (long)(volProgress.getDouble("p") * 1000000);
                }
            } else if (j > -1 && !progressList.getJSONObject(j).getString("chaprank").equals("x")) {
                result[0] = ((JSONObject)progressList.get(j)).getLong("volid");
                JSONObject plist = progressList.getJSONObject(j).getJSONObject("plist");

                JSONObject volProgress;
                if (!plist.has("v" + result[0])) {
                    plist.put("v" + result[0], new JSONObject());
                    volProgress = plist.getJSONObject("v" + result[0]);

                    volProgress.put("chapid", -1);
                    volProgress.put("p", 0.0);
                    volProgress.put("page", 1);
                    volProgress.put("percent", 0);
                } else {
                    volProgress = plist.getJSONObject("v" + result[0]);
                }

                result[1] = volProgress.getLong("page");
                result[2] = volProgress.getLong("percent");
                result[3] = 2;
                result[4] = volProgress.getLong("chapid");
                result[5] = (long)(volProgress.getDouble("p") * 1000000);
            }
        } catch (Exception e) {
            /* Ignored */
        }

        return result;
    }

    /**
     * Counts shelf entries only. Off-shelf progress entries are not included.
     */
    public int getBookshelfSize() { return bookshelf.length(); }

    /**
     * Linear search by "bookid" that returns the first matching index or -1. The scan also stops
     * with -1 at the first entry that can't be read, so books placed after such an entry are never
     * found.
     */
    public int findBookIndex(long id) {
        int i = -1;
        for (int r = 0, l = bookshelf.length() ; r < l; r++) {
            try {
                JSONObject thisBook = bookshelf.getJSONObject(r);
                if (thisBook.getLong("bookid") == id) {
                    return r;
                }
            } catch (Exception e) {
                return i;
            }
        }
        return i;
    }

    /**
     * Returns the bookid of the first shelf entry that has a "faved" key, in the current sorted
     * order, or -1 if there is none. An unreadable entry ends the scan.
     */
    public long getFavedBookId() {
        long id = -1;
        for (int i = 0, j = bookshelf.length(); i < j; i++) {
            try {
                JSONObject obj = bookshelf.getJSONObject(i);
                if (obj.has("faved")) {
                    id = obj.getLong("bookid");
                    break;
                }
            } catch (Exception e) {
                break;
            }
        }
        return id;
    }
}
