/*
 * Loads browsing-history entries for the website tab and deletes them by host. loadItems runs a
 * QueryHistoryTask on HistoryManager's IO executor with its listener wrapped in
 * HistoryManager.MainThreadListener. It then flattens the first limit entries into a list in which
 * a TimeBarItem precedes each run of entries from the same day. HistoryWebsiteGroupHelper rebuilds
 * the same bar layout after removals.
 */
package com.eltetix.videobox.main.library.history.website;

import android.text.TextUtils;

import com.eltetix.common.database.model.HistoryWebsiteInfo;
import com.eltetix.videobox.main.library.history.base.DataLoader;
import com.eltetix.videobox.main.library.history.base.HistoryItem;
import com.eltetix.videobox.main.library.history.base.LoadCallback;
import com.eltetix.videobox.main.library.history.item.TimeBarItem;
import com.eltetix.videobox.main.library.history.item.WebsiteHistoryItem;
import com.eltetix.videobox.web.browser.history.HistoryManager;
import com.eltetix.videobox.web.browser.history.QueryHistoryTask;
import com.eltetix.videobox.web.browser.history.RemoveHistoryTask;
import com.eltetix.x.common.util.CollectionUtils;
import com.eltetix.x.common.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

final class HistoryWebsiteDataSource implements DataLoader {
    @Override
    public final void loadItems(final int limit, final LoadCallback callback) {
        HistoryManager manager = HistoryManager.getInstance();
        HistoryManager.ResultListener listener = new HistoryManager.ResultListener() {
            @Override
            public final void onLoaded(List<HistoryWebsiteInfo> result) {
                long lastDate;
                List<HistoryItem> items = new ArrayList();
                int count = result.size() > limit ? limit : result.size();
                // preTimestamp holds the timestamp that opened the current day group: lastDate
                // keeps it for same-day entries and takes the new timestamp when a bar is added.
                // With entries on day 2 at 18:00, day 2 at 09:00 and day 1 at 20:00, bars go
                // before the first and third entries, giving bar, entry, entry, bar, entry.
                long preTimestamp = 0;
                for (int i = 0; i < count; i++) {
                    TimeBarItem timeBarItem;
                    HistoryWebsiteInfo info = result.get(i);
                    long currentTimestamp = info.getOperateTime();
                    // A time bar starts every new day of records
                    if (!TimeUtils.isSameDay(preTimestamp, currentTimestamp) || i == 0) {
                        lastDate = currentTimestamp;
                        timeBarItem = new TimeBarItem();
                        timeBarItem.timestamp = currentTimestamp;
                        // Bar ids are the timestamp divided by 1000, while entry ids are the index
                        // in result.
                        timeBarItem.itemId = currentTimestamp / 1000;
                        items.add(timeBarItem);
                    } else {
                        lastDate = preTimestamp;
                    }
                    WebsiteHistoryItem item = new WebsiteHistoryItem();
                    item.websiteInfo = info;
                    item.itemId = (long) i;
                    items.add(item);
                    preTimestamp = lastDate;
                }
                // result is dereferenced without a null check, so the query must deliver a
                // non-null list to onLoaded and signal no data through onEmpty.
                callback.onLoaded(items);
            }

            @Override
            public final void onEmpty() {
                callback.onEmpty();
            }
        };
        HistoryManager.MainThreadListener wrapper = new HistoryManager.MainThreadListener(listener);
        HistoryManager.runOnIoExecutor(new QueryHistoryTask(manager, wrapper));
    }

    /**
     * Each website entry with a non-empty host gets its own RemoveHistoryTask on the IO executor,
     * keyed by that host. Items of other view types, such as time bars, are skipped, and a null or
     * empty list does nothing.
     */
    @Override
    public final void deleteItems(List<HistoryItem> list) {
        if (!CollectionUtils.isEmpty(list)) {
            for (HistoryItem historyItem : list) {
                if (historyItem.viewType == 201) {
                    WebsiteHistoryItem websiteHistoryItem = (WebsiteHistoryItem) historyItem;
                    HistoryWebsiteInfo historyWebsiteInfo = websiteHistoryItem.websiteInfo;
                    HistoryManager instance = HistoryManager.getInstance();
                    String host = historyWebsiteInfo.getHost();
                    if (!TextUtils.isEmpty(host)) {
                        HistoryManager.runOnIoExecutor(new RemoveHistoryTask(instance, host));
                    }
                }
            }
        }
    }
}
