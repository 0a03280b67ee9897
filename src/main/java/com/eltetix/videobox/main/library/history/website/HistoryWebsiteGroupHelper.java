/*
 * Adapter for the website tab that keeps the day TimeBarItem rows, which the loader interleaves
 * with entries, out of selections and rebuilds them after deletions. Both overrides let
 * HistoryAdapter act first and then adjust its selectedItems or items lists.
 */
package com.eltetix.videobox.main.library.history.website;

import com.eltetix.videobox.main.library.history.HistoryAdapter;
import com.eltetix.videobox.main.library.history.base.HistoryItem;
import com.eltetix.videobox.main.library.history.item.TimeBarItem;
import com.eltetix.videobox.main.library.history.item.WebsiteHistoryItem;
import com.eltetix.x.common.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public final class HistoryWebsiteGroupHelper extends HistoryAdapter {
    HistoryWebsiteGroupHelper() {
    }

    @Override
    public final void selectAll() {
        super.selectAll();
        List<HistoryItem> selectItems = this.selectedItems;
        // Iterating a copy lets bars be removed from selectedItems without a
        // ConcurrentModificationException.
        for (HistoryItem item : new ArrayList<>(selectItems)) {
            if (item instanceof TimeBarItem) {
                selectItems.remove(item);
            }
        }
    }

    @Override
    public final void removeSelected() {
        // After the base removal, every bar is dropped, since a day may have lost all its entries,
        // and bars are laid out again from the entries that remain.
        super.removeSelected();
        List<HistoryItem> items = this.items;
        List<HistoryItem> toRemoveList = new ArrayList();
        for (HistoryItem item : items) {
            if (item instanceof TimeBarItem) {
                toRemoveList.add(item);
            }
        }
        items.removeAll(toRemoveList);
        // Rebuild the day time bars for the remaining records
        long preTimestamp = 0;
        List<HistoryItem> originItems = new ArrayList(items);
        int offset = 0;
        for (int i = 0; i < originItems.size(); i++) {
            // Once bars are removed, every remaining row is cast to WebsiteHistoryItem, so items
            // may hold only these two kinds.
            WebsiteHistoryItem websiteHistoryItem = (WebsiteHistoryItem) originItems.get(i);
            long currentTimestamp = websiteHistoryItem.websiteInfo.getOperateTime();
            if (!TimeUtils.isSameDay(preTimestamp, currentTimestamp)) {
                TimeBarItem timeBarItem = new TimeBarItem();
                timeBarItem.timestamp = currentTimestamp;
                preTimestamp = currentTimestamp;
                // offset counts the bars already inserted, because each insert shifts later rows
                // by one. With A and B on day 1 and C on day 2, a bar goes in at 0, A and B move
                // to 1 and 2, and C's bar goes in at 2 + 1 = 3.
                items.add(i + offset, timeBarItem);
                offset++;
            }
        }
    }
}
