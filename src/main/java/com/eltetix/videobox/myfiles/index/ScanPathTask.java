/*
 * Walks a list of root paths breadth-first without recursion, collecting video and audio files
 * into pooled ScanItem records. It publishes them in batches of 20, plus a final remainder. Each
 * queued PathItem carries a normalized path and its depth. Directories are listed through a filter
 * that admits subdirectories only in quickScan mode and below maxDepth, and admits files only when
 * they look like media. A directory holding .nomedia is skipped whole, and directories in
 * excludedPaths are not opened. PathItems are reused through one static pool shared by all
 * instances, which clearPool empties.
 */
package com.eltetix.videobox.myfiles.index;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.eltetix.x.common.util.CollectionUtils;
import com.eltetix.app.common.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 * 描述：遍历指定路径下的视频文件和文件夹
 */
final class ScanPathTask extends ScanTask<ScanPathTask> {
    /**
     * Roots in insertion order. Empty strings are skipped when the scan starts.
     */
    private List<String> paths = new ArrayList<>();
    @NonNull
    private Set<String> excludedPaths = Collections.emptySet();
    private static PathItemPool pool = new PathItemPool();
    /**
     * When false, no subdirectory passes the filter, so only the direct contents of the roots are
     * scanned.
     */
    boolean quickScan = false;
    /**
     * Roots have depth 0, and a directory at depth d admits subdirectories only while d is below
     * this value. With 5, the deepest queued directories have depth 5.
     */
    int maxDepth = 5;

    public ScanPathTask(@NonNull FileRecordPool environment) {
        super(environment);
    }

    public final ScanPathTask addPaths(List<String> dirs) {
        paths.addAll(dirs);
        return this;
    }

    public final ScanPathTask addPath(String path) {
        paths.add(path);
        return this;
    }

    public final ScanPathTask setExcludedPaths(List<String> excludedPaths) {
        // Null or empty input clears any earlier exclusions.
        if (CollectionUtils.isEmpty(excludedPaths)) {
            this.excludedPaths = Collections.emptySet();
        } else {
            this.excludedPaths = new HashSet<>(excludedPaths);
        }
        return this;
    }

    @Override
    public final void start2() {
        super.results.clear();
        super.running = false;
        super.finished = false;
        DebugLog.log("ScanPathTask start()");

        // quickScan and maxDepth are copied into final locals so that the anonymous FileFilter can
        // read them.
        final List<String> paths = this.paths;
        final boolean quickScan = this.quickScan;
        final int depth = this.maxDepth;

        List<com.eltetix.videobox.myfiles.index.ScanItem> results = new ArrayList<>();
        //下面代码实际是广度遍历，采用非递归方式
        Queue<PathItem> queue = new LinkedList<>();
        for (String tempPath : paths) {
            if (TextUtils.isEmpty(tempPath)) {
                continue;
            }
            PathItem scanItem = pool.obtain();
            // Roots that are files are queued too and are handled by the isFile branch below.
            scanItem.setPath(tempPath, new File(tempPath).isDirectory());
            queue.add(scanItem);
        }
        // Once 20 records accumulate, they are published and the list is cleared.
        int expositionNumbers = 20;
        while (!queue.isEmpty()) {
            PathItem item = queue.poll();
            if (item == null) {
                continue;
            }
            final int currDepth = item.depth;
            File floder = new File(item.path);
            // Missing paths and dot-named folders or files are dropped, including roots.
            if (!floder.exists() || floder.getName().startsWith(".")) {
                pool.recycle(item);
                continue;
            }
            if (floder.isDirectory() && !excludedPaths.contains(floder.getPath())) {
                // The filter does the pruning. Directories pass only in quickScan mode, below the
                // depth limit and when isScannable accepts them. Files pass when isMediaFile
                // accepts them, which includes .nomedia.
                File[] files = floder.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        String name = pathname.getName();
                        return pathname.isDirectory() ?
                                quickScan && currDepth < depth && MediaFiles.isScannable(pathname) :
                                MediaFiles.isMediaFile(name, FileUtils.getFileSize(pathname));
                    }
                });
                // listFiles returns null when the path cannot be listed, for example on an I/O
                // error.
                if (files == null || files.length == 0) {
                    pool.recycle(item);
                    continue;
                }
                boolean hasNoMedia = false;
                for (File f : files) {
                    if (f.isFile() && f.getName().equals(".nomedia")) {
                        hasNoMedia = true;
                        break;
                    }
                }
                // The whole directory is skipped, including its subdirectories.
                if (hasNoMedia) {
                    continue;
                }
                for (File file : files) {
                    if (file.isDirectory()) {
                        PathItem scanItem = pool.obtain();
                        scanItem.setPath(file.getAbsolutePath(), true);
                        // Children are one level deeper than the directory that listed them.
                        scanItem.depth = currDepth + 1;
                        queue.offer(scanItem);
                    } else if (file.isFile()) {
                        String name = file.getName();
                        final long fileSize = FileUtils.getFileSize(file);
                        // Video is tested first, and a .nomedia file matches neither check. Type 1
                        // marks video and type 2 audio, as in ScanContentTask.
                        if (MediaFiles.isVideoFile(name, fileSize)) {
                            results.add(buildItem(file, name, 1));
                        } else if (MediaFiles.isAudioFile(name, fileSize)) {
                            results.add(buildItem(file, name, 2));
                        }
                        // publish copies the list, so clearing it afterwards does not change what
                        // results or the callback received.
                        if (results.size() >= expositionNumbers) {
                            super.publish(results);
                            results.clear();
                        }
                    }
                }
            } else if (floder.isFile()) {
                String name = floder.getName();
                final long fileSize = FileUtils.getFileSize(floder);
                if (MediaFiles.isVideoFile(name, fileSize)) {
                    results.add(buildItem(floder, name, 1));
                } else if (MediaFiles.isAudioFile(name, fileSize)) {
                    results.add(buildItem(floder, name, 2));
                }
            }
            // The item goes back to the pool after its children have been queued as separate
            // items.
            pool.recycle(item);
        }
        // Flushes the last partial batch. An empty remainder is not published.
        if (!results.isEmpty()) {
            super.publish(results);
        }
        super.finished = true;

    }

    @NonNull
    private com.eltetix.videobox.myfiles.index.ScanItem buildItem(File file, String name, int type) {
        // Size and modification time are read from the file again. The title is the bare file
        // name.
        com.eltetix.videobox.myfiles.index.ScanItem record = environment.obtain();
        record.uri = file.getPath();
        record.title = name;
        record.size = FileUtils.getFileSize(file);
        record.modifiedTime = file.lastModified();
        record.type = type;
        return record;
    }

    /**
     * Called once a whole scan sequence has ended, to drop the pooled items.
     */
    public static void clearPool() {
        pool.clear();
    }

    private static final class PathItemPool {
        Queue<PathItem> items = new LinkedList<>();

        public PathItem obtain() {
            PathItem item = items.poll();
            return item == null ? new PathItem() : item;
        }

        /**
         * Resetting depth to 0 matters because root items take their depth from the pool without
         * setting it.
         */
        public void recycle(PathItem item) {
            item.depth = 0;
            item.path = null;
            items.offer(item);
        }

        public void clear() {
            items.clear();
        }
    }

    private static final class PathItem {
        String path;
        int depth = 0;

        public void setPath(String path, boolean dir) {
            this.path = MediaFiles.normalizePath(path, dir);
        }

        /**
         * Equality and hash use only the normalized path and ignore depth.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PathItem item = (PathItem) o;

            return path != null ? path.equals(item.path) : item.path == null;

        }

        @Override
        public int hashCode() {
            return path != null ? path.hashCode() : 0;
        }
    }
}
