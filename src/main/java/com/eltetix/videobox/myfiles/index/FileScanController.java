/*
 * Joins directory monitoring and full scanning behind one FileScanListener. The constructor
 * registers the external storage root, plus the Movies, Downloads, DCIM and DCIM/Camera folders if
 * they exist, with a FileMonitor but does not start it. It also creates a VideoScanner whose
 * batches go straight to onScanUpdated. Change batches from the monitor become pooled ScanItems of
 * type 1 or 2, other files are dropped, and the items go to onItemsAdded or onItemsRemoved.
 */
package com.eltetix.videobox.myfiles.index;

import android.os.Environment;

import com.eltetix.app.common.util.FileUtils;
import com.eltetix.x.common.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FileScanController {
    /**
     * Package-visible so that MediaScanner can start the monitor and the scanner; neither one
     * starts here.
     */
    FileMonitor monitor;
    VideoScanner scanner;
    /**
     * Called on the FileMonitor thread, so the add and remove calls on FileScanListener come from
     * that thread too.
     */
    private FileMonitor.FileChangeListener monitorListener = new FileMonitor.FileChangeListener() {
        @Override
        public void onFilesRemoved(Collection<String> files) {
            if (CollectionUtils.isEmpty(files)) {
                return;
            }

            if (listener != null) {
                List<ScanItem> scanItems = new ArrayList<>();
                for (String file : files) {
                    java.io.File f = new File(file);
                    String title = FileUtils.getFileName(f);
                    // A deleted file has no size on disk, so it is classified by name alone.
                    long size = f.exists() ? FileUtils.getFileSize(f) : Long.MAX_VALUE;
                    // 1: 视频，2: 音频
                    int type = 0;
                    // Video is tested first, so a name that both tests accept becomes type 1.
                    if (MediaFiles.isVideoFile(title, size)) {
                        type = 1;
                    } else if (MediaFiles.isAudioFile(title, size)) {
                        type = 2;
                    } else {
                        continue;
                    }
                    ScanItem item = FileRecordPool.getInstance().obtain();
                    item.uri = file;
                    item.title = title;
                    // java.io.File.lastModified returns 0 for a file that no longer exists, so
                    // removed items usually carry 0 here.
                    item.modifiedTime = f.lastModified();
                    item.type = type;
                    scanItems.add(item);
                }
                // Called even when every path was filtered out, with an empty list.
                listener.onItemsRemoved(scanItems);
            }
        }

        @Override
        public void onFilesAdded(Collection<String> files) {
            if (CollectionUtils.isEmpty(files)) {
                return;
            }

            if (listener != null) {
                List<ScanItem> scanItems = new ArrayList<>();
                for (String file : files) {
                    java.io.File f = new File(file);
                    String title = FileUtils.getFileName(f);
                    // Read from disk when the batch arrives, which is after the monitor's delay.
                    long size = FileUtils.getFileSize(f);
                    // 1: 视频，2: 音频
                    int type = 0;
                    if (MediaFiles.isVideoFile(title, size)) {
                        type = 1;
                    } else if (MediaFiles.isAudioFile(title, size)) {
                        type = 2;
                    } else {
                        continue;
                    }
                    ScanItem item = FileRecordPool.getInstance().obtain();
                    item.uri = file;
                    item.title = title;
                    // ScanProcessor drops items of size 0
                    item.size = size;
                    item.modifiedTime = f.lastModified();
                    item.type = type;
                    scanItems.add(item);
                }
                listener.onItemsAdded(scanItems);
            }
        }
    };
    /**
     * Forwards every VideoScanner batch unchanged, with the scanner's own overwrite and finished
     * flags.
     */
    private VideoScanner.OnDataFoundListener scanListener = new VideoScanner.OnDataFoundListener() {
        @Override
        public void onDataFound(boolean overwrite, boolean finished, List<ScanItem> items) {
            if (listener != null) {
                listener.onScanUpdated(overwrite, finished, items);
            }
        }
    };

    FileScanListener listener;

    public FileScanController(FileScanListener fileScanListener) {
        this.listener = fileScanListener;

        // monitorListener is a field initializer, so it is already set when the constructor body
        // runs.
        monitor = new FileMonitor(monitorListener);
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The root is added without an existence check, unlike the folders below.
        monitor.addPath(sdcard);

        java.io.File moviesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (moviesFolder.exists()) {
            monitor.addPath(moviesFolder.getAbsolutePath());
        }

        java.io.File downFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downFolder.exists()) {
            monitor.addPath(downFolder.getAbsolutePath());
        }

        java.io.File dcimFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dcimFolder.exists()) {
            monitor.addPath(dcimFolder.getAbsolutePath());
            // Observers do not cover subfolders, so Camera inside DCIM needs its own entry.
            monitor.addPath(new java.io.File(dcimFolder, "Camera").getAbsolutePath());
        }

        scanner = new VideoScanner(scanListener, FileRecordPool.getInstance());
    }

    public interface FileScanListener {
        /**
         * 扫描数据更新
         */
        void onScanUpdated(boolean overwrite, boolean finished, List<ScanItem> items);

        void onItemsAdded(List<ScanItem> items);

        void onItemsRemoved(List<ScanItem> items);
    }
}
