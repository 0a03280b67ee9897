/*
 * Process-wide singleton that owns the video and audio record caches and coordinates scanning.
 * startScan queues the full scan on the file-scan executor once per scanning round and starts the
 * directory monitor. Scan progress comes back through notifyScanResult and cache changes through
 * notifyListeners; both call the registered ScanResultListeners on the main thread. hasLoaded,
 * pendingRescan and pendingCallbacks are set by other tasks such as ScanResetTask.
 */
package com.eltetix.videobox.myfiles.index;

import com.eltetix.common.database.model.VideoRecord;
import com.eltetix.videobox.myfiles.stats.FileReporter;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体文件扫描器
 */
public class MediaScanner {
    private static MediaScanner instance;

    /**
     * 文件监听控制器
     */
    private FileScanController controller;
    /**
     * 是否已加载本地视频文件完成
     */
    public boolean hasLoaded;
    /**
     * 需要重新扫描
     */
    public boolean pendingRescan;
    /**
     * 扫描结果监听器列表
     */
    public List<MediaScanner.ScanResultListener> listeners = new ArrayList<>();
    /**
     * 等待数据加载完成的回调
     */
    List<MediaScanner.ScanCallback> pendingCallbacks = new ArrayList<>();
    /**
     * 视频记录缓存
     */
    public VideoRecordCache videoStore = new VideoRecordCache();
    /**
     * 音频记录缓存
     */
    AudioRecordCache audioStore = new AudioRecordCache();
    /**
     * 扫描开始时间
     */
    private long scanStartTime;
    /**
     * 是否正在扫描
     */
    private boolean scanning;

    /**
     * Set by every startScan call, even one that returns early. While it is true, every posted
     * scan result notifies listeners, until a later startScan sets it false.
     */
    private boolean forceNotify;
    private boolean dirty;

    private MediaScanner() {
        // The controller's file-change events go to a FileChangeObserver that holds both caches
        // and this scanner.
        controller = new FileScanController(new FileChangeObserver(videoStore, audioStore, this));
    }

    /**
     * Created lazily with double-checked locking. Creating it also builds the FileScanController
     * and starts its monitor thread.
     */
    public static MediaScanner getInstance() {
        if (instance == null) {
            synchronized (MediaScanner.class) {
                if (instance == null) {
                    instance = new MediaScanner();
                }
            }
        }
        return instance;
    }

    /**
     * @param forceNotify 强制通知扫描结果
     */
    public final void startScan(boolean forceNotify) {
        // The start time and force flag are updated before the guard. A call during a running scan
        // therefore restarts the load-time measure and changes whether intermediate results
        // notify.
        scanStartTime = System.currentTimeMillis();
        this.forceNotify = forceNotify;

        if (scanning) {
            return;
        }

        scanning = true;
        dirty = false;
        // The VideoScanner flag is set before the task is queued, so a second call cannot queue
        // another ScanStartTask while the first is pending.
        if (!controller.scanner.scanning) {
            controller.scanner.scanning = true;
            ThreadPools.FileScanExecutor.execute(new ScanStartTask(controller.scanner));
        }
        // Runs on every new scanning round; FileMonitor.startWatching starts each registered
        // observer.
        controller.monitor.startWatching();
    }

    /**
     * 扫描结果回调
     *
     * @param scanEnded 扫描完成了
     * @param forceNotify 不管有无数据变化都强制收集扫描数据
     */
    public final void notifyScanResult(final boolean scanEnded, final boolean forceNotify) {
        ThreadPools.postToMain(new Runnable() {
            @Override
            public void run() {
                // An ended scan clears the flag before listeners run, so they receive
                // scanning=false and a later startScan can begin a new round.
                if (scanEnded) {
                    scanning = false;
                }

                // Intermediate results notify only when forced by the argument or by the last
                // startScan; a final result always notifies.
                if (MediaScanner.this.forceNotify || scanEnded || forceNotify) {
                    List<VideoRecord> videos = videoStore.getAllRecords();

                    // 通知扫描结果
                    for (ScanResultListener l : listeners) {
                        l.onScanStateChanged(scanning, videos);
                    }

                    // 扫描完成打点
                    if (scanEnded) {
                        // Load time in milliseconds since the most recent startScan call, which
                        // may be later than the moment this scan began.
                        long loadTime = System.currentTimeMillis() - scanStartTime;
                        int videoCount = videos.size();

                        StatEvent e = EventBuilder.create("videobox_myfile", "myfile_scan_result");
                        e.add("loadtime", loadTime);
                        e.add("videocount", videoCount);
                        FileReporter.report(e);
                    }
                }
            }
        });
    }

    /**
     * 扫描结果变更通知
     */
    final void notifyListeners() {
        // getAllRecords is called on the calling thread, and only the listener loop runs on the
        // main thread.
        final List<VideoRecord> videos = videoStore.getAllRecords();

        ThreadPools.postToMain(new Runnable() {
            @Override
            public void run() {
                // 通知视频列表变化
                for (ScanResultListener l : listeners) {
                    l.onVideosLoaded(videos);
                }
            }
        });
    }

    /**
     * 扫描结果回调
     */
    public interface ScanCallback {
    }

    public interface ScanObserver {
    }

    /**
     * 扫描结果回调
     */
    public interface ScanResultListener {
        /**
         * 扫描到视频列表
         *
         * @param files 列表数据
         */
        void onVideosLoaded(List<VideoRecord> files);

        /**
         * 文件记录状态变更
         *
         * @param scanning 是否还在扫描中
         * @param files    当前视频数据
         */
        void onScanStateChanged(boolean scanning, List<VideoRecord> files);
    }
}
