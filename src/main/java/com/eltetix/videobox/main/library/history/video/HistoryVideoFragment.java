/*
 * Video tab of the history screen, built on HistoryListFragment: it supplies its layout, load
 * type, title and a HistoryVideoDataSource as loader, and decides what opening an item does.
 * onItemUpdated sends a HistoryVideoItem to the video detail page, to
 * HistoryVideoDataSource.playRecord, or to a direct fullscreen launch, depending on the playable
 * flag, the resource type and the record type. Click and show events go to HistoryReporter under
 * the videobox_history category.
 */
package com.eltetix.videobox.main.library.history.video;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.eltetix.common.database.model.PlayHistoryRecord;
import com.eltetix.common.model.Video;
import com.eltetix.videobox.R;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.main.library.history.HistoryReporter;
import com.eltetix.videobox.main.library.history.HistoryTab;
import com.eltetix.videobox.main.library.history.base.DataLoader;
import com.eltetix.videobox.main.library.history.base.HistoryItem;
import com.eltetix.videobox.main.library.history.base.HistoryListFragment;
import com.eltetix.videobox.main.library.history.video.item.HistoryVideoItem;
import com.eltetix.videobox.xlresource.video.detail.VideoDetailPageActivity;
import com.eltetix.app.common.util.NetworkUtils;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.commonui.widget.ToastUtil;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.param.VodParam;

public final class HistoryVideoFragment extends HistoryListFragment {
    private DataLoader dataSource;

    /**
     * Each fragment instance creates its own data source, so two instances share no loader state
     * here.
     */
    public HistoryVideoFragment() {
        this.dataSource = new HistoryVideoDataSource();
    }

    /**
     * Arguments are set to an empty Bundle, so getArguments() is non-null once the fragment is
     * created this way.
     */
    public static HistoryVideoFragment newInstance() {
        HistoryVideoFragment fragment = new HistoryVideoFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.fragment_history_video;
    }

    @Override
    public final int getLoadType() {
        return 100;
    }

    @Override
    public final int getTitleRes() {
        return HistoryTab.TabType.VIDEO;
    }

    @Override
    public final DataLoader getLoader() {
        return this.dataSource;
    }

    /**
     * Playable items need network: without it a toast is shown and nothing opens. A non-playable
     * item is launched by record type: type 0 goes straight from the record with play type 1, type
     * 1 goes through playRecord, and any other type opens nothing. The click event is reported
     * whenever the record is non-null, even when nothing was opened.
     */
    @Override
    public final void onItemUpdated(HistoryItem item) {
        if (item instanceof HistoryVideoItem) {
            HistoryVideoItem historyItem = (HistoryVideoItem) item;
            FragmentActivity activity = getActivity();
            PlayHistoryRecord record = historyItem.record;
            if (historyItem.playable) {
                boolean canOpen = true;
                if (!NetworkUtils.isNetworkAvailable(ThunderApplication.getAppContext())) {
                    ToastUtil.showNoNetwork(ThunderApplication.getAppContext());
                    canOpen = false;
                }
                if (canOpen) {
                    String resType = record.getExtra().getResType();
                    // TextUtils.equals accepts null, so a record with no resource type takes the
                    // playRecord branch instead of the detail page.
                    if (TextUtils.equals(resType, "video")) {
                        Video video = new Video();
                        video.id = record.getExtra().getVideoId();
                        video.slate = record.getRefUrl();
                        video.poster = record.getImageUrl();
                        video.title = record.getTitle();
                        video.runtime = record.getDuration();
                        VideoDetailPageActivity.openDetailWithInfo(activity, video, "history_page");
                    } else {
                        HistoryVideoDataSource.playRecord(activity, "history_video", record);
                    }
                }
            } else if (record.getRecordType() == 0) {
                VodParam vodParam = VodParam.fromRecord(record);
                vodParam.videoFrom = "history_video";
                vodParam.resType = record.getExtra().getResType();
                vodParam.playType = 1;
                PlayerLaunchers.launchFullscreen(activity, vodParam);
            } else if (record.getRecordType() == 1) {
                HistoryVideoDataSource.playRecord(activity, "history_video", record);
            }
            if (historyItem.record != null) {
                HistoryReporter.reportEvent(EventBuilder.create("videobox_history", "history_video_click"));
            }
        }
    }

    /**
     * The show event is reported each time the tab is shown.
     */
    @Override
    public final void onVisibleToUser(boolean isFirstTime) {
        // The base class runs first; the show event is then sent whatever isFirstTime is.
        super.onVisibleToUser(isFirstTime);
        HistoryReporter.reportEvent(EventBuilder.create("videobox_history", "history_video_show"));
    }
}
