/*
 * Shows the video tab of the user's files as a sorted list fed by two sources. The shared
 * MediaScanner delivers whole video lists through a listener that is registered in onViewCreated
 * and removed in onDestroyView. When nothing has loaded yet, that view also starts a reset scan on
 * the thread pool. A DownloadManager observer, registered in onViewCreated and removed in
 * onDestroy, queues finished video downloads into pendingRecords, which refreshData merges into
 * the list on the main thread, and it drops rows whose files were deleted. Rows deleted from the
 * list are removed from the scanner's index by a background ScanSaveTask.
 */
package com.eltetix.videobox.myfiles.video;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.common.database.model.MediaInfoRecord;
import com.eltetix.common.database.model.MediaRecordComparable;
import com.eltetix.common.database.model.VideoRecord;
import com.eltetix.common.datalogic.playhistory.DownloadRecordManager;
import com.eltetix.videobox.R;
import com.eltetix.videobox.main.MainActivity;
import com.eltetix.videobox.myfiles.download.task.DownloadObserver;
import com.eltetix.videobox.myfiles.download.task.DownloadManager;
import com.eltetix.videobox.myfiles.download.task.DownloadTaskInfo;
import com.eltetix.videobox.myfiles.download.util.PlayHelper;
import com.eltetix.videobox.myfiles.index.FileSortOrder;
import com.eltetix.videobox.myfiles.index.MediaFiles;
import com.eltetix.videobox.myfiles.index.MediaScanner;
import com.eltetix.videobox.myfiles.index.ScanResetTask;
import com.eltetix.videobox.myfiles.index.ScanSaveTask;
import com.eltetix.videobox.myfiles.stats.FileReporter;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.app.common.util.FileUtils;
import com.cyvolio.snapshot.MediaInfoUtils;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.param.VodParam;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class VideoFileFragment extends BaseFileFragment {

    /**
     * Finished downloads waiting to be merged into the list; onTaskChanged appends to it and
     * refreshData clears it only after merging, so records queued while the adapter is in
     * selection mode stay until a later refresh.
     */
    private final List<VideoRecord> pendingRecords = new ArrayList<>();

    /**
     * Observer registered with the DownloadManager singleton for the whole fragment; it is
     * replaced when a new view is created and removed only in onDestroy.
     */
    private DownloadObserver downloadListener;

    /**
     * Scanner listener tied to the view: added to dataManager in onViewCreated and removed in
     * onDestroyView, because its callback touches the loading view, the empty view and the
     * adapter.
     */
    private MediaScanner.ScanResultListener videoLoadListener;

    private FileListAdapter.SelectionCallback selectionCallback = new FileListAdapter.SelectionCallback() {

        @Override
        public void onEnterSelection() {
            // The loader may be absent, so it is hidden and switched to edit mode only when it
            // exists.
            if (getLoader() != null) {
                getLoader().hide();
                getLoader().setEditMode(true);
            }
        }

        @Override
        public void onItemClicked(FileItem item) {
            // While the adapter is in selection mode, taps never start playback.
            if (adapter.selectionMode) {
                return;
            }
            VideoRecord record = (VideoRecord) item.data;
            VodParam playInfo = PlayTaskFactory.createVodParam(record);
            // Tags the play request with its origin before the fullscreen player is launched.
            playInfo.videoFrom = "myfile_video";
            PlayerLaunchers.launchFullscreen(getContext(), playInfo);
            FileReporter.reportClick("file");
        }
    };

    /**
     * The origin string is stored in the fragment arguments under the key "from", so the framework
     * keeps it when it recreates the fragment.
     */
    public static VideoFileFragment newInstance(String from) {
        VideoFileFragment fragment = new VideoFileFragment();
        Bundle data = new Bundle();
        data.putString("from", from);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the download play records each time the fragment resumes, then posts an adapter
        // refresh to the main thread so rows rebind; VideoItemHolder reads play positions from
        // this manager's records when binding.
        DownloadRecordManager.getInstance().loadAll(
                new DownloadRecordManager.PlayHistoryListener() {
                    @Override
                    public void onResult(@Nullable Object o) {
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
        );
    }

    @Override
    protected void refreshData() {
        // Returns when there is nothing to merge; in selection mode the list is left untouched and
        // the queue is kept for a later call.
        if (adapter == null || pendingRecords.isEmpty() || adapter.selectionMode) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                MediaScanner scanner = MediaScanner.getInstance();
                List<VideoRecord> savedRecords = VideoFileFragment.this.pendingRecords;
                if (savedRecords != null && !savedRecords.isEmpty()) {
                    // The queued records are also added to the scanner's video store, so the
                    // shared index holds them.
                    scanner.videoStore.addRecords(savedRecords);
                }
                FileListAdapter adapter = VideoFileFragment.this.adapter;
                List<VideoRecord> newRecords = VideoFileFragment.this.pendingRecords;
                List<MediaRecordComparable> records = new ArrayList<>();
                // Only items whose data is a MediaRecordComparable are carried into the rebuilt
                // list.
                for (FileItem item : adapter.getItems()) {
                    if (item.data instanceof MediaRecordComparable) {
                        records.add((MediaRecordComparable) item.data);
                    }
                }
                // For example, 3 existing rows plus 1 queued download give 4 records, which are
                // sorted together under the current FileSortOrder.
                records.addAll(newRecords);
                FileSortOrder.getInstance().sortRecords(records);
                List<FileItem> items = new ArrayList<>();
                for (MediaRecordComparable record : records) {
                    items.add(new FileItem(record));
                }
                adapter.replaceItems(items);
                VideoFileFragment.this.onDataLoaded();
                // The queue is cleared only after its records have been stored and shown.
                pendingRecords.clear();
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (videoLoadListener != null) {
            dataManager.listeners.remove(videoLoadListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The download observer lives for the whole fragment, so it is unregistered here rather
        // than in onDestroyView.
        DownloadManager manager = DownloadManager.DownloadManagerHolder.instance;
        DownloadObserver listener = this.downloadListener;
        if (listener != null) {
            manager.observers.remove(listener);
        }
        super.onDestroy();
    }

    @Override
    @Nullable
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_file, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        retryEnabled = true;
        adapter.listener = selectionCallback;
        // initial a scan for the first time
        {
            MediaScanner scanner = dataManager;
            // Only a caller that finds the scanner unloaded and with no scan pending starts a
            // reset scan, and it sets pendingRescan before queuing the task so a second caller
            // does not queue another. When data is already loaded or a scan is pending,
            // notifyScanResult(false, true) is called instead.
            if (!scanner.hasLoaded && !scanner.pendingRescan) {
                scanner.pendingRescan = true;
                ThreadPools.execute(new ScanResetTask(scanner));
            } else {
                scanner.notifyScanResult(false, true);
            }
        }
        // add listener for data change later
        {
            videoLoadListener = new MediaScanner.ScanResultListener() {
                @Override
                public void onScanStateChanged(boolean active, List<VideoRecord> videoList) {
                    // Each delivered list replaces the whole list. An empty list shows the empty
                    // state and returns. Otherwise every record becomes a FileItem in the order
                    // given, without re-sorting, and the data-changed listener is told.
                    loadingView.setVisibility(View.GONE);
                    if (videoList.isEmpty()) {
                        showEmpty();
                        return;
                    } else {
                        emptyView.setVisibility(View.GONE);
                        List<FileItem> items = new ArrayList<>();
                        for (VideoRecord line : videoList) {
                            items.add(new FileItem(line));
                        }
                        adapter.replaceItems(items);
                        if (dataChangedListener != null) {
                            dataChangedListener.onDataChanged();
                        }
                    }
                    // The refresh indicator stops only when the scanner reports that it is no
                    // longer active.
                    if (!active) {
                        stopRefreshing();
                    }
                }

                // Disk changes go through the same path with active set to true, so they never
                // stop the refresh indicator.
                @Override
                public void onVideosLoaded(List<VideoRecord> videoList) {
                    // files changed on disk (monitor, delete): show the index as it is now
                    onScanStateChanged(true, videoList);
                }
            };
            MediaScanner scanner = dataManager;
            // The contains check keeps the listener from being registered twice with the shared
            // scanner.
            if (!scanner.listeners.contains(videoLoadListener)) {
                scanner.listeners.add(videoLoadListener);
            }
        }
        // Each new view builds a new observer, so an earlier one is removed first to avoid
        // duplicate callbacks.
        if (downloadListener != null) {
            DownloadManager.DownloadManagerHolder.instance.observers.remove(downloadListener);
        }
        downloadListener = new DownloadObserver() {
            @Override
            public void onFilesDeleted(Collection<String> keys) {
                if (adapter == null) {
                    return;
                }
                // Keys are copied into a set so each row's URI is checked in constant time; an
                // empty set means nothing to remove.
                final Set<String> urlSets = new HashSet<>(keys);
                if (urlSets.isEmpty()) {
                    return;
                }
                // collect the items of the removed tasks
                List<FileItem> items = adapter.getItems();
                final List<FileItem> deletedItems = new ArrayList<>();
                for (FileItem item : items) {
                    // Rows are matched by record URI, which for downloads is the local file name
                    // set in toVideoRecord.
                    VideoRecord record = (VideoRecord) item.data;
                    if (urlSets.contains(record.getUri())) {
                        deletedItems.add(item);
                    }
                }
                if (deletedItems.isEmpty()) {
                    return;
                }
                // The removal runs on the main thread through deleteItems, which also drops the
                // records from the scanner's index.
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        deleteItems(deletedItems);
                    }
                });
            }

            @Override
            public void onTaskChanged(DownloadTaskInfo item) {
                if (adapter == null) {
                    return;
                }
                String url = item.info.getLocalFileName();
                // A task is queued only when its status code is 8, PlayHelper treats it as video,
                // and its local file is a regular file accepted as video; other changes add
                // nothing.
                if (item.info.getStatusCode() == 8
                        && PlayHelper.isVideo(item)
                        && isPlayableFile(url, item.info.getFileSize())) {
                    VideoRecord record = toVideoRecord(item);
                    pendingRecords.add(record);
                }
                // Runs on every task change; refreshData returns at once when nothing is queued.
                refreshData();
            }
        };
        DownloadManager manager = DownloadManager.DownloadManagerHolder.instance;
        DownloadObserver listener = this.downloadListener;
        if (listener != null && !manager.observers.contains(listener)) {
            manager.observers.add(listener);
        }
    }

    /**
     * Both checks must hold: the path is a regular file, and MediaFiles accepts it as video at the
     * given size.
     */
    protected static boolean isPlayableFile(String path, long size) {
        return FileUtils.isRegularFile(path) && MediaFiles.isVideoFile(path, size);
    }

    /**
     * Builds a list record for a finished download. URI, title and size come from the task. The
     * creation time comes from the file's last-modified time, which File reports as 0 for a
     * missing file. Duration and frame size come from probing the file with MediaInfoUtils.
     */
    public static VideoRecord toVideoRecord(DownloadTaskInfo downloadTask) {
        VideoRecord record = new VideoRecord();
        // Marks the record as a download, so VideoItemHolder shows the play-status label until a
        // play history entry exists.
        record.setDownloadTask(true);
        record.setUri(downloadTask.info.getLocalFileName());
        record.setTitle(downloadTask.getFileName());
        record.setSize(downloadTask.info.getFileSize());
        File videoFile = new File(record.getUri());
        record.setCreateTime(videoFile.lastModified());
        MediaInfoRecord fileInfo = MediaInfoUtils.fetchMediaInfo(record.getUri());
        //视频时长
        record.setDuration(fileInfo.getDuration());
        record.setWidth(fileInfo.getWidth());
        record.setHeight(fileInfo.getHeight());
        return record;
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // After the base retry handling, the main activity is started again.
        MainActivity.startMainActivity(getContext());
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public void deleteItems(List<FileItem> downloads) {
        // Records are collected from the items before the rows are removed, so the background save
        // still has them.
        List<VideoRecord> items = new ArrayList<>();
        for (FileItem record : downloads) {
            items.add((VideoRecord) record.data);
        }
        if (adapter != null) {
            adapter.removeItems(downloads);
            // When the last row goes, the adapter is cleared and the empty state is shown.
            if (adapter.getItemCount() == 0) {
                adapter.clearItems();
                showEmpty();
            }
        }
        MediaScanner scanner = dataManager;
        // The save task gets an observer that overrides nothing, so this fragment adds no
        // callbacks of its own to it.
        MediaScanner.ScanObserver observer = new MediaScanner.ScanObserver() {
        };
        ThreadPools.execute(new ScanSaveTask(scanner, items, observer));
    }

    @Override
    protected String getTabId() {
        return "video";
    }

    @Override
    public void onItemChanged() {
        // Re-sorts the current rows under the current FileSortOrder, rebuilds them as new items
        // and scrolls to the top so the first sorted row is visible.
        FileListAdapter adapter = this.adapter;
        List<MediaRecordComparable> records = new ArrayList<>();
        for (FileItem item : adapter.getItems()) {
            if (item.data instanceof MediaRecordComparable) {
                records.add((MediaRecordComparable) item.data);
            }
        }
        FileSortOrder.getInstance().sortRecords(records);
        List<FileItem> items = new ArrayList<>();
        for (MediaRecordComparable record : records) {
            items.add(new FileItem(record));
        }
        adapter.replaceItems(items);
        scrollToTop();
    }
}
