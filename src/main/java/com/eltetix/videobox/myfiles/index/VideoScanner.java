/*
 * Holds the listener that receives scan results, the FileRecordPool used by the scan tasks, and
 * the scanning flag that ScanStartTask resets at the end.
 */
package com.eltetix.videobox.myfiles.index;

import com.eltetix.x.common.util.CollectionUtils;

import java.util.List;

final class VideoScanner {
    boolean scanning = false;
    private OnDataFoundListener listener;
    FileRecordPool environment;

    VideoScanner(OnDataFoundListener listener, FileRecordPool environment) {
        this.listener = listener;
        this.environment = environment;
    }

    final void dispatchData(boolean isAllFinished, boolean isQuickScanFinished, List<com.eltetix.videobox.myfiles.index.ScanItem> results) {
        StringBuilder sb = new StringBuilder();
        sb.append("onDataFound--finished=");
        sb.append(isAllFinished);
        sb.append("|size=");
        sb.append(CollectionUtils.size(results));
        sb.append("|isQuickScanFinished=");
        sb.append(isQuickScanFinished);
        // With no listener the batch is dropped. Results are passed on as given, which is null on
        // the final call.
        if (listener != null) {
            listener.onDataFound(isAllFinished, isQuickScanFinished, results);
        }
    }

    public interface OnDataFoundListener {

        void onDataFound(boolean isAllFinished, boolean isQuickScanFinished, List<com.eltetix.videobox.myfiles.index.ScanItem> results);
    }
}
