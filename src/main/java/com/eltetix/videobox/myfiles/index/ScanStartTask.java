/*
 * Runs one full media scan in a fixed order on the thread that calls run, forwarding every batch
 * to the VideoScanner. The MediaStore query runs first. Next comes a composite of a depth-limited
 * DCIM scan and a top-level scan of the Movies, Downloads and app download directories. Then come
 * the source folders from SourceFolderManager, and last its root path. Afterwards the path pool is
 * cleared, a final dispatch is sent with isAllFinished true and no results, and scanner.scanning
 * is reset.
 */
package com.eltetix.videobox.myfiles.index;

import android.os.Environment;

import com.eltetix.videobox.myfiles.download.task.DownloadManager;
import com.eltetix.x.common.util.CollectionUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

final class ScanStartTask implements Runnable {

    final VideoScanner scanner;

    ScanStartTask(VideoScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        final VideoScanner scanner = this.scanner;
        //查询sdcard下所有视频文件
        DebugLog.log("scanVideoFileImpl() start");
        long l = System.currentTimeMillis();

        DebugLog.log("scanVideoFileImpl ScanContentTask start=" + l);
        ScanTask contentTask = new ScanContentTask(scanner.environment);
        contentTask.callback = new ScanTask.ScanCallback() {
            @Override
            public void onResults(List<ScanItem> results) {
                DebugLog.log("scanVideoFileImpl ScanContentTask onScanCallback end=" + System.currentTimeMillis());
                // Batches from the MediaStore query are dispatched with the second flag set to
                // true.
                scanner.dispatchData(false, true, results);
            }
        };
        // start2 returns only after the query has run and published, so its results come before
        // those of every path scan.
        contentTask.start2();


        CompositeScanTask task = new CompositeScanTask(scanner.environment);
        task.callback = new ScanTask.ScanCallback() {
            @Override
            public void onResults(List<ScanItem> results) {
                scanner.dispatchData(false, false, results);

            }
        };
        ScanPathTask high = new ScanPathTask(scanner.environment);
        // Without quickScan these directories are not descended into, so only files directly
        // inside them are found.
        high.quickScan = false;
        File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (moviesDir.exists()) {
            high.addPath(moviesDir.getAbsolutePath());
        }
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDir.exists()) {
            high.addPath(downloadDir.getAbsolutePath());
        }
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dcim.exists()) {
            ScanPathTask medium = new ScanPathTask(scanner.environment);
            medium.quickScan = true;
            // DCIM is depth 0, so files in DCIM/a/b are found and files in DCIM/a/b/c are not.
            medium.maxDepth = 2;
            // medium becomes the first child of the composite. high is added after all of its
            // roots have been collected.
            task.addChild(medium.addPath(dcim.getAbsolutePath()));
        }


        //自建下载路径
        DownloadManager downloadManager = DownloadManager.DownloadManagerHolder.instance;
        File customerDownloadDir = DownloadManager.getDownloadDir();
        // Each root is added only if it exists at scan time.
        if (customerDownloadDir.exists()) {
            high.addPath(customerDownloadDir.getAbsolutePath());
        }
        //添加高优先级路径
        task.addChild(high);
        //开始扫描高优先级和中优先级路径
        task.start2();
        //开始扫描用户自定义路径
        ScanPathTask low1 = new ScanPathTask(scanner.environment);
        low1.quickScan = true;
        // User source folders use the default maxDepth of 5 and skip the directories listed in
        // extraPaths.
        low1.addPaths(SourceFolderManager.getInstance().getAllPaths())
                .setExcludedPaths(SourceFolderManager.getInstance().extraPaths);
        ScanTask taskla1 = low1;
        taskla1.callback = new ScanTask.ScanCallback() {
            @Override
            public void onResults(List<ScanItem> results) {
                DebugLog.log("scanVideoFileImpl ScanPathTask1 onScanCallback");
                StringBuilder sb = new StringBuilder();
                sb.append("ScanPathTask1 onDataFound size=");
                sb.append(CollectionUtils.size(results));
                scanner.dispatchData(false, true, results);
            }
        };
        taskla1.start2();

        ScanPathTask taskd = new ScanPathTask(scanner.environment);
        taskd.quickScan = true;
        // The root path is scanned last with the same exclusions, and its batches are dispatched
        // with the second flag false.
        ScanTask task5 = taskd.addPaths(Collections.singletonList(SourceFolderManager.getInstance().rootPath))
                .setExcludedPaths(SourceFolderManager.getInstance().extraPaths);
        task5.callback = new ScanTask.ScanCallback() {
            @Override
            public void onResults(List<ScanItem> results) {
                DebugLog.log("scanVideoFileImpl ScanPathTask2 onScanCallback");
                StringBuilder sb = new StringBuilder();
                sb.append("ScanPathTask2 onDataFound size=");
                sb.append(CollectionUtils.size(results));
                scanner.dispatchData(false, false, results);
            }
        };
        task5.start2();
        // Pooled PathItems are released only after the last path scan.
        ScanPathTask.clearPool();
        // A null result list signals completion, so listeners must accept null here.
        scanner.dispatchData(true, false, null);
        // Reset after the completion dispatch, so a listener still sees scanning as true during
        // it.
        scanner.scanning = false;
        long cost = System.currentTimeMillis() - l;
        DebugLog.log("scanVideoFileImpl() end cost=" + cost);

    }
}
