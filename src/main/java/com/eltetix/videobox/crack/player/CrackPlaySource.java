/*
 * Plays a page's video either from sniffed candidates it already has or by launching a sniff task
 * on a Cracker taken from the attached Activity. openAsync picks the route. CrackSniffCallback
 * later feeds results back through setResolved, openFromVideos or mergeNewVideos, which fill the
 * shared sources list and the current source before dispatch notifies the caller. post prepares
 * the play-history record on a pool thread before it runs its task, and onStop moves to another
 * entry of sources.
 */
package com.eltetix.videobox.crack.player;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.eltetix.common.database.model.PlayHistoryRecord;
import com.eltetix.common.datalogic.playhistory.DownloadRecordManager;
import com.eltetix.videobox.crack.CrackerHelper;
import com.eltetix.videobox.crack.engine.Cracker;
import com.eltetix.videobox.crack.engine.SniffTask;
import com.eltetix.videobox.web.browser.sniff.ResolutionUtils;
import com.eltetix.videobox.web.browser.sniff.SniffData;
import com.eltetix.x.common.executor.ThreadPools;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.param.VodParam;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.playback.NestedMediaSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CrackPlaySource extends CrackPlayer {
    /**
     * Video the caller chose; openFromVideos uses it as the resolved item even when its file size
     * is zero.
     */
    private SniffData selectedVideo;
    /**
     * Stays null until a view with an Activity context is attached; while it is null, openAsync
     * never sniffs and only builds from sniffItems.
     */
    @Nullable
    private Cracker requestManager;
    /**
     * When non-empty it overrides getUri, and openAsync then dispatches at once without sniffing.
     */
    private String directPlayUrl;

    public CrackPlaySource() {
        super("CrackPlaySource");
        isCrackSource = true;
    }

    public static CrackPlaySource create(String title, VodParam info, @NonNull List<SniffData> videos, SniffData selectedVideo) {
        CrackPlaySource source = new CrackPlaySource();
        source.title = title;
        source.setInfo(info);
        source.sniffItems = videos;
        source.selectedVideo = selectedVideo;
        // The label is set only when the chosen video carries a resolution; otherwise it keeps its
        // default.
        if (ResolutionUtils.hasResolution(selectedVideo)) {
            source.label = selectedVideo.getDisplayName();
        }
        return source;
    }

    @Nullable
    @Override
    public String getSubtitle() {
        String subtitle = selectedVideo != null ? selectedVideo.mimeType : "";
        if (TextUtils.isEmpty(subtitle)) {
            subtitle = super.getSubtitle();
        }
        return subtitle;
    }

    @Override
    public String getFormat() {
        return info != null ? info.videoFrom : "xt_float";
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        // Only the first Activity-backed view supplies the cracker; later attachments keep it.
        if (requestManager == null && view != null && view.getContext() instanceof Activity) {
            requestManager = CrackerHelper.getCracker((Activity)view.getContext());
        }
    }

    @Override
    public String getUri() {
        return !TextUtils.isEmpty(directPlayUrl) ? directPlayUrl : super.getUri();
    }

    @Override
    public void onStop() {
        super.onStop();
        // select next resolution
        if (sources.size() > 1) {
            // The backward loop overwrites nextSource at each entry that is not current, so the
            // lowest-index other entry wins: with [A, B, C] and B current it ends on A, and with A
            // current it ends on B. The last entry is used only when every entry is the current
            // object.
            NestedMediaSource currentSource = source;
            NestedMediaSource nextSource = null;
            for (int i = sources.size() - 1; i >= 0; --i) {
                NestedMediaSource tmp = sources.get(i);
                if (currentSource == tmp) {
                    continue;
                }
                nextSource = tmp;
            }
            if (nextSource == null) {
                nextSource = sources.get(sources.size() - 1);
            }
            source = nextSource;
            label = nextSource.label;
        }
    }

    @Override
    final void post(final Runnable task) {
        ThreadPools.execute(new Runnable() {
            @Override
            public final void run() {
                // The record is looked up once, keyed by the title, and reused on later posts.
                if (CrackPlaySource.this.history == null) {
                    CrackPlaySource.this.history = DownloadRecordManager.getInstance().findByUri(CrackPlaySource.this.title);
                    if (CrackPlaySource.this.history == null) {
                        CrackPlaySource.this.history = new PlayHistoryRecord();
                        CrackPlaySource.this.history.setUri(CrackPlaySource.this.title);
                    } else if (CrackPlaySource.this.info != null && ("history_video".equals(CrackPlaySource.this.info.videoFrom) || "recent".equals(CrackPlaySource.this.info.videoFrom))) {
                        // Only launches from history or the recent list resume from the saved
                        // position of an existing record.
                        CrackPlaySource.this.info.startPosition = PlayerLaunchers.resumePositionOf(CrackPlaySource.this.history);
                    }
                    CrackPlaySource.this.history.setRecordType(1);
                }
                // Resource type and id are reapplied on every post, so the record follows the
                // current launch parameters.
                if (CrackPlaySource.this.history != null && CrackPlaySource.this.info != null) {
                    CrackPlaySource.this.history.getExtraEditor().putResType(CrackPlaySource.this.info.resType).putResId(CrackPlaySource.this.info.resId).commitChanges();
                }
                if (CrackPlaySource.this.info != null) {
                    CrackPlaySource.this.info.applyToRecord(CrackPlaySource.this.history);
                }
                // The caller's task runs on the pool thread after the record is ready, not on the
                // calling thread.
                task.run();
            }
        });
    }

    @Override
    final void openAsync(MediaSource.SourceCallback callback) {
        if (!TextUtils.isEmpty(directPlayUrl)) {
            dispatch(callback);
        } else {
            // Without a cracker the source can only play what was already sniffed.
            if (requestManager == null) {
                openFromVideos(callback);
                return;
            }
            if (sniffItems != null && !sniffItems.isEmpty()) {
                openFromVideos(callback);
            } else {
                // Clearing old tasks, sources and the resolving flag keeps a fresh sniff from
                // merging into stale results.
                tasksByUrl.clear();
                sources.clear();
                resolving = false;
                SniffTask task = new SniffTask(title, new CrackSniffCallback(this, callback));
                task.resolved = true;
                Cracker cracker = requestManager;
                // A destroyed cracker gets nothing queued or started, and the method returns
                // without dispatching.
                if (!cracker.destroyed) {
                    // No engine yet: only queue the task.
                    if (cracker.webView == null) {
                        // Returning inside the lock still releases it; the queued task is not
                        // started here.
                        synchronized (cracker.tasks) {
                            cracker.tasks.add(task);
                            return;
                        }
                    }
                    synchronized (cracker.tasks) {
                        cracker.tasks.add(task);
                    }
                    task.cache = cracker.settings;
                    task.timer = cracker.timer;
                    task.start();
                    cracker.startCrack(task.url);
                }
            }
        }
    }

    final void openFromVideos(MediaSource.SourceCallback callback) {
        if (sources != null && !sources.isEmpty()) {
            dispatch(callback);
        } else {
            List<SniffData> videos = sniffItems;
            if (videos != null && !videos.isEmpty()) {
                CrackPlayItem resolvedTask = null;
                ArrayList<CrackPlayItem> items = new ArrayList<>(videos.size());
                // Only videos with a positive file size become items, except the selected one,
                // which is always added.
                for (SniffData video : videos) {
                    if (video.fileSize > 0) {
                        CrackPlayItem item = createTask(video);
                        items.add(item);
                        if (selectedVideo == video) {
                            resolvedTask = item;
                        }
                    } else if (selectedVideo == video) {
                        resolvedTask = createTask(video);
                        items.add(resolvedTask);
                    }
                }
                // Fallback order: the selected video, then the selector's best item, then the
                // first item, and when no item qualified, the first video regardless of size. For
                // example, one video of size 0 and no selection gives an empty list, the selector
                // returns null, and that video is wrapped and used alone.
                if (resolvedTask == null) {
                    resolvedTask = (CrackPlayItem) new CrackItemResolutionSelector(this, url, enabled).pickBest(items);
                }
                if (resolvedTask == null) {
                    if (items.isEmpty()) {
                        resolvedTask = createTask(videos.get(0));
                        items.add(resolvedTask);
                    } else {
                        resolvedTask = items.get(0);
                    }
                }
                setResolved(resolvedTask, items);
            }
            dispatch(callback);
        }
    }

    /**
     * Synchronized on this source so that concurrent merges do not interleave their updates to
     * sources. Adds newly sniffed videos that have a positive size, skips any that duplicate the
     * current source, then re-sorts.
     */
    final synchronized void mergeNewVideos() {
        List<SniffData> videos = sniffItems;
        if (videos != null && !videos.isEmpty()) {
            ArrayList<CrackPlayItem> items = new ArrayList<>(videos.size());
            for (SniffData video : videos) {
                if (video.fileSize > 0) {
                    items.add(createTask(video));
                }
            }
            if (source != null) {
                // When the current item is already listed, only its duplicate is dropped;
                // otherwise items sharing the current label are dropped, so the playing resolution
                // appears once.
                if (items.contains(source) && sources.contains(source)) {
                    items.remove(source);
                } else {
                    String currentLabel = source.label;
                    if (PlayerLaunchers.isPresent(currentLabel) && currentLabel != null) {
                        for (Iterator<CrackPlayItem> iterator = items.iterator(); iterator.hasNext(); ) {
                            CrackPlayItem item = iterator.next();
                            if (currentLabel.equals(item.label)) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
            Iterator<CrackPlayItem> it = items.iterator();
            while (it.hasNext()) {
                CrackPlayItem item = it.next();
                // Membership is checked by equals, so an item already in sources is not added
                // twice.
                if (!sources.contains(item)) {
                    sources.add(item);
                }
            }
            ResolutionUtils.sortSourcesByResolution(sources);
        }
    }
}
