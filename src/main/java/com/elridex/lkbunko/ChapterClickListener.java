/*
 * Opens a chapter in the reader and resumes saved progress when the favorites store has any for
 * this book and volume.
 */
package com.elridex.lkbunko;

import android.view.View;

class ChapterClickListener implements View.OnClickListener {

	final BookDetailPage page;

	ChapterClickListener(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void onClick(View v) {
        long[] favData = page.favoriteStore.getChapterProgress(page.bookId, Integer.valueOf(v.getTag().toString()));
        // A value of -1 in favData[0] means nothing is saved, so the clicked view's id is used as
        // the chapter index.
        if (favData[0] == -1) {
            page.reader.loadChapter(v.getId());
        } else {
            int chapterIndex = v.getId();
            // Look up the index of the last read chapter; keep the view id if it is not found
            if (favData[2] != -1) {
                // favData[2] holds the saved chapter id, and this linear scan maps it to its
                // position in chapters. A malformed entry stops the scan, leaving the view id in
                // place.
                for (int i = 0, count = page.chapters.length(); i < count; i++) {
                    try {
                        if (page.chapters.getJSONObject(i).getLong("chapid") == favData[2]) {
                            chapterIndex = i;
                            break;
                        }
                    } catch (Exception e) {
                        break;
                    }
                }
            }
            // Roll mode reads the position from favData[1], and other modes read it from
            // favData[0]. A value of -2 opens by fraction: favData[3] is divided by a million, so
            // 250000 becomes 0.25.
            if (page.settings.readMode.equals("roll")) {
                if (favData[1] == -2) {
                    page.reader.openChapterAtProgress(chapterIndex, (int) favData[1], favData[3] / 1000000d);
                } else {
                    page.reader.openChapter(chapterIndex, (int) favData[1]);
                }
            } else {
                if (favData[0] == -2) {
                    page.reader.openChapterAtProgress(chapterIndex, (int) favData[0], favData[3] / 1000000d);
                } else {
                    page.reader.openChapter(chapterIndex, (int) favData[0]);
                }
            }
        }
    }
}
