/*
 * Holds the player-cache size limit, persisted in the settings preferences, and trims the cache
 * toward it. trimCache runs on a pool thread and measures the path named by the player prefs. When
 * that path exceeds the limit, it deletes files with the oldest modification time first until the
 * total drops below the limit. The outcome is reported through a callback re-posted to the main
 * thread. setLimit updates both the in-memory field and the stored value, and formatSize caps
 * displayed sizes at the current limit.
 */
package com.eltetix.videobox.settings.cachecleaner;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.settings.SettingsPrefs;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.util.CollectionUtils;
import com.eltetix.x.common.helper.FileSizeFormatter;
import com.eltetix.app.common.util.FileUtils;
import com.cyvolio.vodplayer.prefs.PlayerPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CacheLimitManager {

    /**
     * Cache use limit in byte
     */
    long limitBytes;

    /**
     * Singleton
     */
    public static final class Singleton {

        /**
         * Created eagerly when the holder class is first used; the constructor reads the stored
         * limit and defaults to 314572800 bytes, which is 300 × 1024 × 1024, the same as
         * SIZE_300M.
         */
        private static CacheLimitManager INSTANCE = new CacheLimitManager();

        public static CacheLimitManager getInstance() {
            return INSTANCE;
        }
    }

    private CacheLimitManager() {
        limitBytes = SettingsPrefs.InstanceHolder.getInstance().prefs.getLong("key_cache_limit_count", 314572800L);
    }

    /**
     * 设置缓存限制
     */
    final void setLimit(long bytes) {
        // Updates the field and then the preference, so this instance and later launches use the
        // same value.
        this.limitBytes = bytes;
        SettingsPrefs.InstanceHolder.getInstance().prefs.putLong("key_cache_limit_count", bytes);
    }

    /**
     * 获取格式化后的缓存文件大小
     *
     * @param bytes 文件大小，字节单位
     * @return 格式化之后的字符串
     */
    public final String formatSize(long bytes) {
        // Values above the limit are shown as the limit: with a 300 MB limit, 400 MB of cache is
        // formatted as 300 MB, while 50 MB stays 50 MB.
        return FileSizeFormatter.format(bytes > limitBytes ? limitBytes : bytes, 0);
    }

    /**
     * Delivers the result to the wrapped callback on the main thread.
     */
    static final class MainThreadCallback implements CleanCallback {

        CleanCallback callback;
        private Handler handler = new Handler(Looper.getMainLooper());

        MainThreadCallback(CleanCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(final boolean cleanSuccess) {
            // Posting to the main looper lets callers touch views in onResult; a null wrapped
            // callback is skipped when the post runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(cleanSuccess);
                    }
                }
            });
        }
    }

    /**
     * 缓存清理回调
     */
    public interface CleanCallback {
        void onResult(boolean cleanSuccess);
    }

    /**
     * 主动清理缓存
     *
     * @param callback 缓存清理结果回调函数
     */
    public final void trimCache(CleanCallback callback) {
        final CleanCallback mainCallback = new MainThreadCallback(callback);
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                String abort = PlayerPrefs.getPlayerCacheDir(ThunderApplication.getAppContext());
                if (TextUtils.isEmpty(abort)) {
                    mainCallback.onResult(false);
                    return;
                }

                // Read once into a local, so a setLimit call made during trimming does not change
                // the target partway through the loop.
                final long limit = limitBytes;
                final File abortFile = new File(abort);
                if (!abortFile.exists()) {
                    mainCallback.onResult(false);
                    return;
                }

                // Nothing is deleted unless the total is strictly above the limit; a total equal
                // to or below the limit reports false.
                long cacheSize = FileUtils.getTotalSize(abortFile);
                if (cacheSize > limit) {
                    if (abortFile.isFile()) {
                        boolean deleted = abortFile.delete();
                        mainCallback.onResult(deleted);
                    } else if (abortFile.isDirectory()) {
                        // Recurses into subdirectories, so files at any depth are candidates,
                        // while the directories themselves are never deleted.
                        List<File> files = collectFiles(abort, new ArrayList<File>());
                        if (CollectionUtils.isEmpty(files)) {
                            mainCallback.onResult(false);
                            return;
                        }

                        // oldest files first
                        Collections.sort(files, new Comparator<File>() {
                            @Override
                            public int compare(File o1, File o2) {
                                if (o1.lastModified() < o2.lastModified()) {
                                    return -1;
                                } else if (o1.lastModified() == o2.lastModified()) {
                                    return 0;
                                } else {
                                    return 1;
                                }
                            }
                        });

                        for (final File file : files) {
                            // delete
                            boolean deleted = file.delete();
                            // The total is measured again after each successful delete. For
                            // example, with a 100 MB limit and 130 MB held in files whose three
                            // oldest are 20 MB each, the loop stops after the second deletion at
                            // 90 MB and reports true. A failed delete moves on without measuring
                            // again.
                            if (deleted && FileUtils.getTotalSize(abortFile) < limit) {
                                mainCallback.onResult(true);
                                return;
                            }
                        }
                        // Reached when every file was tried and the total never fell below the
                        // limit.
                        mainCallback.onResult(false);
                    }
                } else {
                    mainCallback.onResult(false);
                }
            }
        });
    }

    /**
     * Collect files under a directory
     */
    private static List<File> collectFiles(String path, List<File> collection) {
        // Appends to and returns the same list that was passed in, so the recursion gathers
        // everything into one collection; a path that is not a directory adds nothing.
        File file = new File(path);
        if (!file.isDirectory()) {
            return collection;
        }

        for (File file2 : file.listFiles()) {
            if (file2.isDirectory()) {
                collectFiles(file2.getAbsolutePath(), collection);
            } else {
                collection.add(file2);
            }
        }
        return collection;
    }

    ////////////////////硬编码的 缓存限制 区间///////////////////////

    static final class CacheLimitSize {
        /**
         * The sizes are binary multiples, so SIZE_100M is 100 × 1048576 = 104857600 bytes.
         */
        final static int Kb = 1024;              // K
        final static int Mb = Kb * Kb;           // M
        final static long SIZE_100M = 100L * Mb; // 2M * 50
        final static long SIZE_300M = 300L * Mb; // 2M * 150
        final static long SIZE_500M = 500L * Mb; // 2M * 250
    }

}
