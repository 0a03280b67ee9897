/*
 * Probes each video of a SniffResult on the shared executor, one ProbeItem per video, to learn
 * mime type, error code, size and dimensions. As each probe reports, its item leaves runningItems,
 * addResult merges it into results, and a single reusable Runnable posted on the main handler
 * pushes a snapshot to onSniffUpdate. The last probe calls finish(), which dedupes
 * sniffResult.videos and delivers onSniffResult. start() resets the state and can run again after
 * cancel or finish, and runningItems is also the lock that guards results.
 */
package com.eltetix.videobox.web.browser.sniff;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.eltetix.common.database.model.MediaInfoRecord;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.AppServerReporter;
import com.cyvolio.snapshot.MediaInfoUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

public final class SniffTask {
    /**
     * Created once and re-posted after removing earlier posts, so a burst of probe results
     * collapses into one onSniffUpdate.
     */
    Runnable pendingNotify;
    public SniffListener listener;
    SniffResult sniffResult;

    final CopyOnWriteArrayList<ProbeItem> runningItems = new CopyOnWriteArrayList<>();

    volatile boolean cancelled = false;

    public volatile boolean finished = false;

    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Interim list for updates; finish() writes the final list into sniffResult.videos instead.
     */
    ArrayList<SniffData> results = new ArrayList<>();
    /**
     * Holds the display names of accepted entries, not URLs; sizeSet holds their positive file
     * sizes.
     */
    private HashSet<String> urlSet = new HashSet<>();

    private HashSet<Long> sizeSet = new HashSet<>();

    private ExecutorService executor;
    /**
     * When true the final callback is posted to the main looper; when false it runs on whichever
     * thread called finish().
     */
    public boolean notifyOnComplete = true;
    VideoSizeFetcher mediaInfoLoader;

    public SniffTask(@NonNull SniffResult sniffResult, @NonNull VideoSizeFetcher mediaInfoLoader,
                     ExecutorService executor) {
        this.sniffResult = sniffResult;
        this.mediaInfoLoader = mediaInfoLoader;
        this.executor = executor;
    }

    public final void cancel() {
        // A finished task keeps its flags, so a later cancel doesn't mark it cancelled.
        if (finished) { //防御
            return;
        }

        cancelled = true;
        for (ProbeItem item : runningItems) {
            if (!item.cancelled) {
                item.cancelled = true;
            }
        }
        // Dropping queued messages also discards a posted update or final result.
        handler.removeCallbacksAndMessages(null);
    }

    public final void release() {
        cancel();
        handler.removeCallbacksAndMessages(null);
        this.listener = null;
    }

    public final void finish() {
        finished = true;

        // For cached results, each video whose probe set a non-zero errorCode is reported once,
        // because the HashSet merges entries with the same url.
        if (sniffResult.fromCache) {
            if (sniffResult != null && sniffResult.videos != null) {
                HashSet<SniffData> videos = new HashSet<>();
                for (int i = 0; i < sniffResult.videos.size(); i++) {
                    SniffData bean = sniffResult.videos.get(i);

                    if (bean.errorCode != 0) {
                        videos.add(bean);
                    }
                }

                String refUrl = sniffResult.url;
                String title = ResolutionUtils.firstTitle(sniffResult.videos);
                // A crack result's title takes precedence over the first video title.
                if (sniffResult.crackResult != null) {
                    title = sniffResult.crackResult.getTitle();
                }

                for (SniffData bean : videos) {
                    StatEvent event = EventBuilder.create("videobox_xtfloat", "xt_play_url");
                    event.put("ref_url", refUrl);
                    event.put("title", title);
                    event.put("play_url", bean.url);
                    event.put("reason", sniffResult.loaded);
                    event.put("error_code", bean.errorCode);
                    AppServerReporter.report(event);
                }
            }
        }

        // Dedupe works on a copy, and the copy becomes sniffResult.videos, so the list other code
        // held before is left as it was.
        ArrayList<SniffData> filterResults = new ArrayList<>(sniffResult.videos);
        sniffResult.videos = dedupe(filterResults);
        SniffReporter.reportChooseAnalysis(sniffResult);
        if (notifyOnComplete) {
            // Removing the pending update keeps a stale interim snapshot from arriving after the
            // final result.
            if (pendingNotify != null) {
                handler.removeCallbacks(pendingNotify);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled && listener != null) {
                        listener.onSniffResult(sniffResult.videos);
                    }
                }
            });
        } else {
            if (!cancelled && listener != null) {
                listener.onSniffResult(sniffResult.videos);
            }
        }
    }

    public final void start() {
        // Flags and sets are reset so a cancelled or finished task can run again over the same
        // videos.
        cancelled = false;
        finished = false;

        results.clear();
        sizeSet.clear();
        urlSet.clear();

        ArrayList<ProbeItem> items = new ArrayList<>();

        for (SniffData bean : sniffResult.videos) {
            ProbeItem item = new ProbeItem(this, bean);
            items.add(item);

            // Videos that already carry a resolution or size are put in results before probing, so
            // early updates aren't empty.
            addResult(bean);
        }
        ResolutionUtils.sortByResolution(results);
        // Probes are queued only after runningItems holds every item; otherwise an early callback
        // could find the list empty and finish too soon.
        runningItems.clear();
        runningItems.addAll(items);

        // With no videos, finish() runs at once on the calling thread.
        if (runningItems.isEmpty()) {
            finish();
        } else {
            for (ProbeItem item : items) {
                executor.execute(item);
            }
        }
    }

    /**
     * Returns whether the bean belongs in results. An entry with a resolution is accepted unless
     * its display name or positive size is already taken; for example, a second 720p entry is
     * rejected and returns true only if results already contains an entry with its url. An entry
     * without a resolution is taken only while results is empty, as a size-only fallback.
     */
    final boolean addResult(SniffData bean) {
        if (isTextOrImage(bean.mimeType)) {
            return false;
        }
        if (ResolutionUtils.hasResolution(bean)) {
            if (urlSet.contains(bean.getDisplayName())) {
                //重复的分辨率不能去塞进结果列表里去
                return results.contains(bean);
            }

            if (bean.fileSize > 0 && sizeSet.contains(bean.fileSize)) {
                //重复的filesize也不能去塞进结果列表里去
                return results.contains(bean);
            }

            //有分辨率的不用看filesize
            urlSet.add(bean.getDisplayName());
            if (bean.fileSize > 0) {
                sizeSet.add(bean.fileSize);
            }

            if (results.contains(bean)) {
                return true;
            }

            results.add(bean);
            return true;
        } else if (bean.fileSize > 0 && results.isEmpty()) {
            //如果没有分辨率，才看filesize
            //只有results列表为空时，才往里插这种只有filesize的结果
            if (!sizeSet.contains(bean.fileSize)) {
                results.add(bean);
                sizeSet.add(bean.fileSize);
            }
            return true;
        }
        return false;
    }

    private static boolean isTextOrImage(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }
        return mimeType.startsWith("text/") || mimeType.startsWith("image/");
    }

    /**
     * Sorts the given list in place, then keeps the first entry for each positive file size and
     * each display name, dropping text/ and image/ types. A "--" display name skips the name
     * check, so such entries are filtered by size alone. Example: of two 1080p entries, only the
     * first after sorting stays.
     */
    static List<SniffData> dedupe(List<SniffData> results) {
        ArrayList<SniffData> rs = new ArrayList<>(results.size());
        HashSet<Long> sizeSet = new HashSet<>();
        HashSet<String> urlSet = new HashSet<>();
        ResolutionUtils.sortByResolution(results);
        for (SniffData bean : results) {
            if (isTextOrImage(bean.mimeType)) {
                continue;
            }
            if (bean.fileSize > 0 && sizeSet.contains(bean.fileSize)) {
                continue;
            }
            String displayName = bean.getDisplayName();
            if (!"--".equals(displayName)) {
                if (urlSet.contains(displayName)) {
                    continue;
                }
                urlSet.add(displayName);
            }

            if (bean.fileSize > 0) {
                sizeSet.add(bean.fileSize);
            }
            rs.add(bean);
        }
        results.clear();
        results.addAll(rs);
        return results;
    }

    /**
     * One video's probe; its cancelled flag is set by SniffTask.cancel and checked before
     * fetching, after fetching and in the callback.
     */
    static final class ProbeItem implements Runnable {
        boolean cancelled;
        SniffData item;
        SniffTask owner;

        public ProbeItem(SniffTask owner, SniffData item) {
            this.owner = owner;
            this.item = item;
        }

        private VideoSizeFetcher.SizeCallback probeListener = new VideoSizeFetcher.SizeCallback() {
            @Override
            public void onSizeResult(MediaInfoRecord record, String mimeType, int errorCode) {
                // The outcome is written onto the SniffData held in sniffResult.videos even when
                // cancelled; size and dimensions are overwritten only with positive values.
                item.mimeType = mimeType == null ? "" : mimeType;
                item.errorCode = errorCode;
                if(record != null)
                    {
                    if (record.getSize() > 0) {
                        item.fileSize = record.getSize();
                    }
                    if (record.getWidth() > 0 && record.getHeight() > 0) {
                        item.width = record.getWidth();
                        item.height = record.getHeight();
                    }
                }
                if(!cancelled){
                    final SniffTask task = owner;
                    // Removal, merge and the emptiness check happen under one lock, so only the
                    // probe that empties the list calls finish().
                    synchronized(task.runningItems) {
                        task.runningItems.remove(ProbeItem.this);
                        boolean updateResults = task.addResult(item);
                        if (task.runningItems.isEmpty()) {
                            task.finish();
                        } else if (!updateResults || task.cancelled || task.finished) {
                            //啥也不做
                        } else {
                            if (task.pendingNotify == null) {
                                task.pendingNotify = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!task.cancelled && !task.finished && task.listener != null) {
                                            ArrayList<SniffData> snapshot;
                                            // The snapshot is copied under the same lock because
                                            // probe callbacks change results from pool threads.
                                            synchronized (task.runningItems) {
                                                snapshot = new ArrayList<>(task.results);
                                            }
                                            task.listener.onSniffUpdate(snapshot);
                                        }
                                    }
                                };
                            }
                            task.handler.removeCallbacks(task.pendingNotify);
                            task.handler.post(task.pendingNotify);
                        }
                    }
                }
            }
        };

        @Override
        public void run() {
            if (cancelled) {
                return;
            }

            final String url = item.url;

            MediaInfoRecord record = null;
            // Entries with known dimensions or a format note skip the media-info fetch and go
            // straight to a size probe.
            if (item.width > 0 && item.height > 0 || !TextUtils.isEmpty(item.formatNote)) {
                dispatchProbe(url, null);
                return;
            }
            if (!TextUtils.isEmpty(item.formatNote)) {
                dispatchProbe(url, null);
                return;
            } else {
                VideoSizeFetcher loader = owner.mediaInfoLoader;
                // The fetcher's cache is checked first; a fresh MediaInfoUtils record is cached by
                // url under recordCache's lock so other tasks reuse it.
                record = loader.getRecord(url);
                if (record == null) {
                    record = MediaInfoUtils.fetchMediaInfo(url);
                    if (record != null) {
                        synchronized (loader.recordCache) {
                            loader.recordCache.put(url, record);
                        }
                    }
                }
            }

            if (cancelled) {
                return;
            }

            dispatchProbe(url, record);
        }

        private void dispatchProbe(String url, MediaInfoRecord record) {
            // A record under 102400 bytes gets a second size probe that receives the record; a
            // larger one reports at once as video/mp4 with error code 0. Without a record, the
            // size probe runs alone.
            if (record != null) {
                if (record.getSize() < 102400L) {
                    //小于100KB的再通过fetchSize探测一次
                    owner.mediaInfoLoader.fetchSize(url, probeListener, record);
                } else {
                    probeListener.onSizeResult(record, "video/mp4", 0);
                }
            } else {
                owner.mediaInfoLoader.fetchSize(url, probeListener, null);
            }
        }
    }
}
