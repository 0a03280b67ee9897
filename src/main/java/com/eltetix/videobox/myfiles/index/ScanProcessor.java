/*
 * Turns batches of ScanItems into new VideoRecord and AudioRecord objects off the main thread.
 * processAsync queues a ProcessTask on the file-process executor. The task first compares each
 * item with the record caches and keeps only items that are unknown or whose size changed,
 * refreshing downloadTask or artist on matches. It then drops kept items that are empty or have no
 * playable duration, builds records from the rest, returns those items to the pool and hands both
 * lists to the ProcessCallback on the executor thread.
 */
package com.eltetix.videobox.myfiles.index;

import android.text.TextUtils;

import com.eltetix.common.database.model.AudioRecord;
import com.eltetix.common.database.model.MediaInfoRecord;
import com.eltetix.common.database.model.VideoRecord;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.util.CollectionUtils;
import com.cyvolio.snapshot.MediaInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描处理器
 */
public final class ScanProcessor {
    public ScanProcessor() {
    }

    /**
     * 异步执行数据处理
     *
     * @param videos   视频缓存数据
     * @param audios   音频缓存数据
     * @param items    待处理的扫描数据
     * @param callback 处理完成后的回调
     */
    public static void processAsync(VideoRecordCache videos, AudioRecordCache audios, List<ScanItem> items, ProcessCallback callback) {
        // Returns at once; the callback runs later on an executor thread.
        ThreadPools.FileProcessExecutor.execute(new ProcessTask(videos, audios, items, callback));
    }

    /**
     * 数据处理
     */
    static final class ProcessTask implements Runnable {
        private VideoRecordCache videoStore;
        private AudioRecordCache audioStore;
        List<ScanItem> items;
        private ProcessCallback callback;

        ProcessTask(VideoRecordCache videos, AudioRecordCache audios, List<ScanItem> files, ProcessCallback callback) {
            this.videoStore = videos;
            this.audioStore = audios;
            this.items = files;
            this.callback = callback;
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            DebugLog.log("ProcessTask run() startTime=" + start);

            // An empty batch still calls back, with null for both lists rather than empty lists.
            if (CollectionUtils.isEmpty(this.items)) {
                notifyCallback(null, null);
                return;
            }

            List<ScanItem> news = new ArrayList<>();
            String lowCaseUri;
            // 循环处理扫描数据，类型 1 为视频，2 为音频
            for (ScanItem item : this.items) {
                // Items of any type other than 1 or 2 are ignored.
                if (item.type == 1) {
                    VideoRecordCache v = this.videoStore;
                    // A uri is matched by its lower-cased form, and plain records are checked
                    // before encrypted ones.
                    lowCaseUri = item.uri.toLowerCase();
                    VideoRecord record = v.plainRecords.get(lowCaseUri);
                    if (record == null) {
                        record = v.encryptedRecords.get(lowCaseUri);
                    }

                    if (record == null) {
                        news.add(item);
                    } else if (record.getSize() != item.size) {
                        // 文件存在，但大小不一致
                        news.add(item);
                    } else {
                        // The same uri and size count as unchanged. Only the download flag is
                        // copied onto the cached record, and no new record is produced.
                        record.setDownloadTask(item.downloadTask);
                    }
                } else if (item.type == 2) {
                    // 现在仅音频缓存了歌名
                    AudioRecordCache a = this.audioStore;
                    lowCaseUri = item.uri.toLowerCase();
                    AudioRecord record = a.records.get(lowCaseUri);
                    if (record == null) {
                        news.add(item);
                    } else if (record.getSize() != item.size) {
                        news.add(item);
                    } else {
                        // An empty artist from the scan never overwrites the cached one.
                        if (!TextUtils.isEmpty(item.artist)) {
                            record.setArtist(item.artist);
                        }
                    }
                }
            }

            ArrayList<VideoRecord> videos = new ArrayList<>();
            ArrayList<AudioRecord> audios = new ArrayList<>();
            for (ScanItem item : news) {
                // 过滤掉大小为 0 的文件
                if (item.size <= 0L) {
                    continue;
                }

                long duration = item.duration;
                int width = item.width;
                int height = item.height;
                // A duration of 0 means the scan supplied no media info, so it is read from the
                // file, and the item is skipped if that also gives no duration. The scan's width
                // and height are used only when it supplied a duration with them.
                if (item.duration == 0L) {
                    MediaInfoRecord info = MediaInfoUtils.fetchMediaInfo(item.uri);
                    if (info == null || info.getDuration() == 0L) {
                        continue;
                    }

                    duration = info.getDuration();
                    width = info.getWidth();
                    height = info.getHeight();
                }

                // Audio records take the duration but not the width or height.
                if (item.type == 1) {
                    VideoRecord record = new VideoRecord();
                    record.setDownloadTask(item.downloadTask);
                    record.setDuration(duration);
                    record.setWidth(width);
                    record.setHeight(height);
                    record.setTitle(item.title);
                    record.setUri(item.uri);
                    // The file's modified time becomes the record's create time.
                    record.setCreateTime(item.modifiedTime);
                    record.setSize(item.size);
                    record.setHasEncrypt(item.hasEncrypt);
                    videos.add(record);
                } else if (item.type == 2) {
                    AudioRecord record = new AudioRecord();
                    record.setTitle(item.title);
                    record.setUri(item.uri);
                    record.setDuration(duration);
                    record.setCreateTime(item.modifiedTime);
                    record.setSize(item.size);
                    record.setArtist(item.artist);
                    audios.add(record);
                }

                // 重置并回收扫描数据对象
                FileRecordPool pool = FileRecordPool.getInstance();
                // Every field returns to its default, and type becomes -1, before the item goes
                // back to the pool, so a reused item carries nothing from this file.
                if (item != null) {
                    item.type = -1;
                    item.uri = null;
                    item.title = null;
                    item.size = 0L;
                    item.modifiedTime = 0L;
                    item.duration = 0L;
                    item.width = 0;
                    item.height = 0;
                    item.artist = null;
                    item.hasEncrypt = false;
                    item.downloadTask = false;
                    pool.freeItems.offer(item);
                }
            }

            // 通知处理完成
            notifyCallback(videos, audios);

            // The logged time covers both passes, the media info reads and the callback.
            long cost = System.currentTimeMillis() - start;
            DebugLog.log("ProcessTask run() cost=" + cost);
        }

        private void notifyCallback(List<VideoRecord> videos, List<AudioRecord> audios) {
            // With no callback, the built records are discarded.
            if (callback != null) {
                callback.onProcessed(videos, audios);
            }
        }
    }

    /**
     * 处理结束回调
     */
    interface ProcessCallback {
        void onProcessed(List<VideoRecord> newVideos, List<AudioRecord> newAudios);
    }
}
