/*
 * Loads play-history records into list items for the video history tab, deletes them, and starts
 * playback of a record. loadItems asks DownloadRecordManager for all records and passes the built
 * HistoryVideoItem list to the caller's callback through a DataLoader.MainThreadCallback wrapper.
 * deleteItems removes records by URI on a ThreadPools worker. playRecord turns a record into a
 * VodParam inside a one-item playlist and launches it fullscreen; HistoryVideoFragment also calls
 * it.
 */
package com.eltetix.videobox.main.library.history.video;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.eltetix.common.database.model.PlayHistoryRecord;
import com.eltetix.common.datalogic.playhistory.DownloadRecordManager;
import com.eltetix.common.model.Video;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.crack.player.CrackPlaySource;
import com.eltetix.videobox.crack.player.PlaylistItems;
import com.eltetix.videobox.main.library.history.base.DataLoader;
import com.eltetix.videobox.main.library.history.base.HistoryItem;
import com.eltetix.videobox.main.library.history.base.LoadCallback;
import com.eltetix.videobox.main.library.history.video.item.HistoryVideoItem;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.app.common.util.NetworkUtils;
import com.eltetix.x.common.util.CollectionUtils;
import com.eltetix.x.commonui.widget.ToastUtil;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.param.VodParam;

import java.util.ArrayList;
import java.util.List;

public final class HistoryVideoDataSource implements DataLoader {
    /**
     * Only the first limit records are examined, and records with play type 2 are dropped from
     * that window, so fewer than limit items may come back. For example, with limit 20 and 30
     * records, of which three in the first 20 have play type 2, 17 items are delivered. If the
     * manager returns null, neither onEmpty nor onLoaded is called.
     */
    @Override
    public final void loadItems(final int limit, LoadCallback callback) {
        final DataLoader.MainThreadCallback mainThreadCallback = new DataLoader.MainThreadCallback(callback);
        DownloadRecordManager.getInstance().loadAll(new DownloadRecordManager.PlayHistoryListener() {
            @Override
            public final void onResult(@Nullable Object result) {
                List<PlayHistoryRecord> recordList = (List) result;
                if (recordList != null) {
                    int max;
                    // max is the smaller of limit and the record count, so a shorter list is never
                    // indexed past its end.
                    if (recordList.size() >= limit) {
                        max = limit;
                    } else {
                        max = recordList.size();
                    }
                    List<HistoryItem> result2 = new ArrayList();
                    for (int i = 0; i < max; i++) {
                        PlayHistoryRecord record = recordList.get(i);
                        if (record.getPlayType() != 2) {
                            HistoryVideoItem item = new HistoryVideoItem();
                            item.record = record;
                            item.videoId = record.getExtra().getVideoId();
                            // A record counts as playable only when its extra carries a non-empty
                            // video id; HistoryVideoFragment branches on this flag when the item
                            // is opened.
                            item.playable = !TextUtils.isEmpty(item.videoId);
                            // The id is the index in the source list, not in result2, so skipped
                            // records leave gaps, e.g. ids 0, 1, 3 when record 2 was filtered out.
                            item.itemId = (long) i;
                            result2.add(item);
                        }
                    }
                    // An empty list, including one where every examined record was filtered out,
                    // is reported through onEmpty rather than onLoaded.
                    if (CollectionUtils.isEmpty(result2)) {
                        mainThreadCallback.onEmpty();
                    } else {
                        mainThreadCallback.onLoaded(result2);
                    }
                }
            }
        });
    }

    /**
     * A null or empty list does nothing. Otherwise removal runs on ThreadPools: only items whose
     * viewType is 101 are cast and removed by their record URI, and other items are ignored. That
     * is the type HistoryVideoItem passes to its superclass.
     */
    @Override
    public final void deleteItems(final List<HistoryItem> list) {
        if (!CollectionUtils.isEmpty(list)) {
            ThreadPools.execute(new Runnable() {
                @Override
                public final void run() {
                    for (HistoryItem historyItem : list) {
                        if (historyItem.viewType == 101) {
                            DownloadRecordManager.getInstance().remove(((HistoryVideoItem) historyItem).record.getUri());
                        }
                    }
                }
            });
        }
    }

    /**
     * Without network, a no-network toast is shown and nothing is launched. The record's play URI
     * serves as both url and refUrl of the VodParam and also as the playlist item's title, while
     * the record title goes into the VodParam title.
     */
    static void playRecord(Activity activity, String videoFrom, PlayHistoryRecord record) {
        Video video = new Video();
        video.title = record.getTitle();
        video.slate = record.getPlayUri();
        video.poster = record.getImageUrl();
        video.cracked = true;
        boolean canOpen = true;
        if (!NetworkUtils.isNetworkAvailable(ThunderApplication.getAppContext())) {
            ToastUtil.showNoNetwork(ThunderApplication.getAppContext());
            canOpen = false;
        }
        if (canOpen) {
            VodParam vodParam = new VodParam();
            vodParam.title = video.title;
            vodParam.url = video.slate;
            vodParam.refUrl = video.slate;
            vodParam.imageUrl = video.poster;
            vodParam.videoFrom = videoFrom;
            vodParam.playType = 3;
            CrackPlaySource rawFileItem = new CrackPlaySource();
            rawFileItem.title = vodParam.url;
            rawFileItem.setInfo(vodParam);
            PlaylistItems.Builder builder = new PlaylistItems.Builder();
            builder.addItem(rawFileItem);
            PlayerLaunchers.launchFullscreenItem(activity, builder.build());
        }
    }
}
