/*
 * Opens the cache-download popup for either the whole book or one volume, and fills the page's
 * downloadQueue first. When the toolbar menu group is visible, the click is taken as cache-all:
 * the menu is hidden and the queue becomes a copy of volumeEntries. Otherwise the clicked view's
 * tags form a single queue entry. The popup labels are then set from the same view's tags, and any
 * exception ends the handler silently.
 */
package com.elridex.lkbunko;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

class CacheMenuClickListener implements View.OnClickListener {

    final BookDetailPage page;

    CacheMenuClickListener(BookDetailPage bookDetailPage) {
        this.page = bookDetailPage;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        try {
            page.downloadQueue.clear();
            page.downloadQueue = null;
        } catch (Exception ignored) {}
        try {
            page.downloadQueue = new ArrayList<>();
            if (page.menuGroup.getVisibility() == View.VISIBLE) {
                page.menuGroup.setVisibility(View.GONE);
                page.menuCover.setVisibility(View.GONE);
                page.downloadQueue = (ArrayList<String>) page.volumeEntries.clone();
            } else {
                try {
                    // Each entry joins book id, volume id, volume name and size with "|||", for
                    // example "12|||34|||Vol 1|||1048576".
                    page.downloadQueue.add(page.bookId + "|||"
                            + v.getTag(R.id.pageBookDownId) + "|||"
                            + v.getTag(R.id.pageBookDownName) + "|||"
                            + v.getTag(R.id.pageBookDownSize));
                } catch (Exception ignored) {}
            }
            page.networkOption.setText(page.networkMonitor.getNetworkLabel());
            page.titlesOption.setText("缓存 - " + v.getTag(R.id.pageBookDownName));
            // The size tag holds bytes: 5242880 / 1024 / 1024 gives 5.0, which decimalFormat then
            // renders.
            page.normalOption.setText("清晰插图 (" + page.decimalFormat.format((Long) v.getTag(R.id.pageBookDownSize) / 1024f / 1024f) + "MB)");
            page.active = true;
            if (page.settings.globalNight) {
                page.nightOverlay.setVisibility(View.VISIBLE);
            } else {
                page.nightOverlay.setVisibility(View.GONE);
            }
            page.cacheDownPopup.showAtLocation(v, Gravity.BOTTOM, 10, 10);
            page.cacheDownPopup.update(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            page.cacheDownPopup.setFocusable(true);
        }
        catch (Exception ignored) {}
    }
}
