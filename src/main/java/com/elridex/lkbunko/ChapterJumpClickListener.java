/*
 * Resumes reading from the saved position when tapped. With no saved position (slot 0 is -1) it
 * loads chapter 0; otherwise it opens the chapter whose chapid matches slot 4, at the offset for
 * the current read mode. A lookup failure, or no matching chapter, also falls back to chapter 0.
 */
package com.elridex.lkbunko;

import android.view.View;

class ChapterJumpClickListener implements View.OnClickListener {
    final BookDetailPage owner;

    ChapterJumpClickListener(BookDetailPage o) {
        owner = o;
    }

    @Override
    public void onClick(View v) {
        if (owner.readPosition[0] == -1) {
            owner.reader.loadChapter(0);
        } else {
            int cNum = owner.chapters.length();
            for (int i = 0; i < cNum; i++) {
                try {
                    if (owner.chapters.getJSONObject(i).getLong("chapid") == owner.readPosition[4]) {
                        // Roll mode takes its offset from slot 2, other modes from slot 1. An
                        // offset of -2 means the position is kept as a fraction in slot 5, scaled
                        // by a million, so 250000 opens at 0.25.
                        if (owner.settings.readMode.equals("roll")) {
                            if (owner.readPosition[2] == -2) {
                                owner.reader.openChapterAtProgress(i, (int) owner.readPosition[2], owner.readPosition[5] / 1000000.0);
                            } else {
                                owner.reader.openChapter(i, (int) owner.readPosition[2]);
                            }
                        } else {
                            if (owner.readPosition[1] == -2) {
                                owner.reader.openChapterAtProgress(i, (int) owner.readPosition[1], owner.readPosition[5] / 1000000.0);
                            } else {
                                owner.reader.openChapter(i, (int) owner.readPosition[1]);
                            }
                        }
                        return;
                    }
                } catch (Exception e) {
                    owner.reader.loadChapter(0);
                    return;
                }
            }

            owner.reader.loadChapter(0);
        }
    }
}
