/*
 * Draws one download task as a card and turns taps on it into download actions. bindItem stores
 * the TaskItem, resolves its DownloadItem and calls updateView. updateView redraws title, icon,
 * progress, status and sizes, but skips the full redraw when the same item keeps the same status
 * version. The pause/more button pauses or resumes an active task, or opens a TaskMenuWindow for a
 * completed one. A card tap toggles the checkbox in selection mode, or plays, restarts or resumes
 * the task, and a long press asks the adapter to enter edit mode. Completed items also get a
 * listener that redraws the card when their download reports a change.
 */
package com.eltetix.videobox.myfiles.tasklist.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltetix.videobox.R;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.myfiles.download.task.DownloadItem;
import com.eltetix.videobox.myfiles.download.task.DownloadTaskInfo;
import com.eltetix.videobox.myfiles.download.tasklist.DownloadListAdapter;
import com.eltetix.videobox.myfiles.tasklist.model.TaskItem;
import com.eltetix.videobox.myfiles.tasklist.model.TaskViewHolder;
import com.eltetix.videobox.myfiles.download.util.CategoryResolver;
import com.eltetix.videobox.myfiles.download.util.PlayHelper;
import com.eltetix.videobox.myfiles.download.util.CacheHub;
import com.eltetix.videobox.myfiles.stats.FileReporter;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.helper.FileSizeFormatter;
import com.eltetix.x.common.util.FileTypeUtils;
import com.eltetix.x.common.util.UrlCodec;
import com.eltetix.app.common.util.DeviceUtils;
import com.eltetix.app.common.util.FileUtils;
import com.eltetix.x.commonui.dialog.CommonAlertDialog;
import com.xl.share.ShareIntents;
import com.xl.share.ShareManager;
import com.xl.share.ShareStats;
import com.xl.share.model.ShareFileInfo;
import com.xl.share.ui.ShareTarget;
import com.cyvolio.snapshot.ImageLoader;
import com.cyvolio.vodplayer.PlayerLaunchers;

import java.util.Collections;
import java.util.List;

public final class DownloadCardViewHolder extends TaskViewHolder {

    /**
     * Last bound row; the click listeners read it, so it is null until the first bindItem.
     */
    TaskItem item;

    DownloadItem downloadItem;
    /**
     * Together with lastState, records what updateView last drew in full, so unchanged redraws can
     * be skipped.
     */
    private DownloadItem lastDownloadItem;

    /**
     * At most one re-download dialog is kept; opening a new one dismisses the old, and any button
     * press clears the field.
     */
    CommonAlertDialog confirmDialog;
    private ProgressBar progressBar;
    private Context context;
    private CheckBox selectCheckBox;
    private TextView titleView;
    private TextView sizeView;
    private TextView statusView;
    private ImageView iconView;
    private TextView pauseButton;
    private View downloadedIcon;
    private View operationContainer;
    /**
     * 0 means nothing has been fully drawn yet, which forces the next updateView to draw
     * everything.
     */
    private int lastState = 0;

    private ImageView errorIcon;
    private TextView openStatusView,playDurationView;
    private TextView finishSizeView;

    /**
     * updateView sets this true only for completed items. It stops the menu opening when the item
     * completed after the last updateView ran.
     */
    private boolean actionsVisible = false;

    /**
     * View.inflate with a null parent does not apply the XML root's layout params; the adapter is
     * attached before the holder is returned.
     */
    public static DownloadCardViewHolder newInstance(Context context, DownloadListAdapter adapter) {
        View v = View.inflate(context, R.layout.layout_task_list_download_card, null);
        DownloadCardViewHolder holder = new DownloadCardViewHolder(context, v);
        holder.setAdapter(adapter);
        return holder;
    }

    /**
     * Private, so holders are built only through newInstance, which also sets the adapter.
     */
    private DownloadCardViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        titleView = (TextView) itemView.findViewById(R.id.task_list_title);
        iconView = (ImageView) itemView.findViewById(R.id.task_icon);
        sizeView = (TextView) itemView.findViewById(R.id.task_download_size);
        statusView = (TextView) itemView.findViewById(R.id.task_download_state);
        pauseButton = (TextView) itemView.findViewById(R.id.task_pause_btn);
        operationContainer = itemView.findViewById(R.id.task_list_operation_container);
        selectCheckBox = (CheckBox) itemView.findViewById(R.id.edit_mode_select_btn);

        errorIcon = (ImageView) itemView.findViewById(R.id.error_icon);
        openStatusView = (TextView) itemView.findViewById(R.id.tv_task_open_status);
        playDurationView = (TextView) itemView.findViewById(R.id.video_task_play_duration_time);
        finishSizeView = (TextView) itemView.findViewById(R.id.task_file_size_finish);
        downloadedIcon = itemView.findViewById(R.id.downloaded_icon);

        // The listener fields are initialised before this constructor body runs, so they are
        // already non-null here.
        itemView.setOnClickListener(cardClickListener);
        itemView.setOnLongClickListener(longClickListener);
        selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The checkbox flips the model flag itself, redraws the checkbox state, then lets
                // the adapter react to the new selection.
                item.setChecked(!item.isChecked());
                updateSelectionMode(item);
                if (adapter != null) {
                    adapter.onItemCheckChanged();
                }
            }
        });
        // Both views share one handler, which forwards the tap to the card when the pause button
        // is hidden.
        pauseButton.setOnClickListener(actionClickListener);
        operationContainer.setOnClickListener(actionClickListener);
    }

    /**
     * Runs on every bind and again from rebind() after pause, resume or restart, so the card shows
     * the new state at once.
     */
    @Override
    public final void bindItem(TaskItem item) {
        super.bindItem(item);
        this.item = item;
        downloadItem = item.getDownloadItem();
        // The item is stored before this check, so click handlers still see it when its payload is
        // not a DownloadItem.
        if (downloadItem == null) return;
        if (isCompleted()) {
            // Only completed items get the change listener. Its onChanged redraws the card only
            // while this holder still shows that item.
            downloadItem.setListener(downloadListener);
        }
        updateView();
    }

    /**
     * Completion-dependent visibility is set on every call. Everything after the early return is
     * recomputed only when the item or its status version changed.
     */
    private void updateView() {
        if (this.downloadItem == null) {
            lastDownloadItem = null;
            lastState = 0;
            return;
        }
        if (isCompleted()) {
            openStatusView.setVisibility(View.VISIBLE);
            finishSizeView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            pauseButton.setBackgroundResource(R.drawable.icon_menu_vertical_more_selector);
            actionsVisible = true;
        }else{
            openStatusView.setVisibility(View.GONE);
            finishSizeView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            playDurationView.setVisibility(View.GONE);
            actionsVisible = false;
        }

        // Example: rebinding the same item while its status version is still 7 only refreshes the
        // checkbox. A new version, another item, or lastState 0 falls through to the full redraw.
        if (downloadItem == lastDownloadItem && downloadItem.getStatusVersion() == lastState && lastState != 0) {
            updateSelectionMode(item);
            return;
        }

        // Recorded before drawing, so a repeat call with the same version takes the shortcut
        // above.
        lastDownloadItem = downloadItem;
        lastState = downloadItem.getStatusVersion();

        updateSelectionMode(item);
        //title
        DownloadItem currentItem = downloadItem;
        if (currentItem != null) {
            DownloadTaskInfo titleTask = currentItem.getTaskInfo();
            String title;
            // Title order: the display name, else the file name without a trailing .torrent, else
            // the name FileUtils.getFileName gives for the local path when the file name is empty.
            if (titleTask == null) {
                title = "";
            } else if (!TextUtils.isEmpty(titleTask.info.getDisplayName())) {
                title = titleTask.info.getDisplayName();
            } else {
                String fileName = titleTask.getFileName();
                // drop the ".torrent" suffix from the shown name
                if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".torrent") && fileName.length() > 8) {
                    fileName = fileName.substring(0, fileName.length() - 8);
                }
                title = TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(titleTask.info.getLocalFileName())
                        ? FileUtils.getFileName(titleTask.info.getLocalFileName()) : fileName;
            }
            titleView.setText(title);
            // A missing file shows a disabled title.
            titleView.setEnabled(!currentItem.isFileMissing());
            DownloadTaskInfo iconTask = currentItem.getTaskInfo();
            boolean fileMissing = currentItem.isFileMissing();
            if (iconView != null) {
                // Clears any earlier Glide load into this recycled view before a new image or
                // resource is set.
                Glide.clear(iconView);
                if (isCompleted()) {
                    downloadedIcon.setVisibility(View.VISIBLE);
                    // A missing file dims both the icon and the downloaded badge to 75% opacity.
                    iconView.setAlpha(fileMissing ? 0.75F : 1.0F);
                    downloadedIcon.setAlpha(fileMissing ? 0.75F : 1.0F);
                    Context iconContext = itemView.getContext();
                    String localFileName = iconTask.info.getLocalFileName();
                    FileTypeUtils.FileCategory category = CategoryResolver.resolveCategory(iconTask);
                    if (category == FileTypeUtils.FileCategory.E_VIDEO_CATEGORY) {
                        // The video thumbnail is loaded through ImageLoader only while the host
                        // activity is alive; otherwise no image load is started.
                        if (iconContext != null && !DeviceUtils.isActivityDestroyed(iconContext)) {
                            ImageLoader.load(localFileName, iconView, R.drawable.dl_small_ic_video,
                                    (int) iconContext.getResources()
                                            .getDimension(R.dimen.xlresource_poster_default_corner));
                        }
                    } else if (category == FileTypeUtils.FileCategory.E_TORRENT_CATEGORY) {
                        iconView.setImageResource(R.drawable.dl_small_ic_bt);
                    } else if (category == FileTypeUtils.FileCategory.E_XLDIR_CATEGORY) {
                        iconView.setImageResource(R.drawable.dl_small_ic_folder);
                    } else if (category == FileTypeUtils.FileCategory.E_MUSIC_CATEGORY) {
                        iconView.setImageResource(R.drawable.dl_small_ic_mp3);
                    } else {
                        iconView.setImageResource(R.drawable.dl_small_ic_other);
                    }
                } else {
                    // Unfinished tasks use static resources only; here the torrent category gets
                    // the folder icon, while the completed branch above uses the bt icon.
                    downloadedIcon.setVisibility(View.GONE);
                    iconView.setAlpha(1.0F);
                    FileTypeUtils.FileCategory category = CategoryResolver.resolveCategory(iconTask);
                    if (category == FileTypeUtils.FileCategory.E_VIDEO_CATEGORY) {
                        iconView.setImageResource(R.drawable.dl_small_ic_video);
                    } else if (category == FileTypeUtils.FileCategory.E_TORRENT_CATEGORY) {
                        iconView.setImageResource(R.drawable.dl_small_ic_folder);
                    } else if (category == FileTypeUtils.FileCategory.E_XLDIR_CATEGORY) {
                        iconView.setImageResource(R.drawable.dl_small_ic_folder);
                    } else if (category == FileTypeUtils.FileCategory.E_MUSIC_CATEGORY) {
                        iconView.setImageResource(R.drawable.dl_small_ic_mp3);
                    } else {
                        iconView.setImageResource(R.drawable.dl_small_ic_other);
                    }
                }
            }
            // Hidden on each full redraw; only the failed-state branch below shows it again.
            errorIcon.setVisibility(View.GONE);
        }
        // For a completed task the open-status line reads "file missing", the played position when
        // playback has progressed, or nothing.
        if(isCompleted()){
            DownloadTaskInfo task = downloadItem.getTaskInfo();
            if (task != null) {
                if (downloadItem.isFileMissing()) {
                    openStatusView.setSelected(false);
                    openStatusView.setText(R.string.download_item_task_file_missing);
                } else {
                    if (PlayHelper.isPlayable(task)) {

                        // Only a positive playbackPosition is formatted, with the flag true, into
                        // the played-progress string; the duration below is formatted with false.
                        if (task.playbackPosition > 0) {
                            String formatDuration = PlayerLaunchers.formatDuration(
                                    task.playbackPosition, true);
                            String playedProgress = openStatusView.getResources().getString(
                                    R.string.download_item_task_played_progress_time, formatDuration);
                            openStatusView.setText(playedProgress);
                            openStatusView.setSelected(false);
                        } else {
                            openStatusView.setText("");
                            openStatusView.setSelected(false);
                        }
                    } else {
                        openStatusView.setText("");
                        openStatusView.setSelected(false);
                    }
                }
            }
        }
        if(isCompleted()){
            DownloadTaskInfo task = downloadItem.getTaskInfo();
            if(task != null){
                // Hidden first, then shown only for a playable task with a positive duration; it
                // is disabled when the file is missing.
                playDurationView.setVisibility(View.GONE);
                if(PlayHelper.isPlayable(task)){
                    if(task.duration > 0){
                        String formatDuration = PlayerLaunchers.formatDuration(task.duration,false);
                        playDurationView.setText(formatDuration);
                        playDurationView.setEnabled(!currentItem.isFileMissing());
                        playDurationView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        if(isCompleted()){
            // Shows the formatted size, or the unknown-size string when the size is 0 or less.
            long fileSize = downloadItem.getTaskInfo().info.getFileSize();
            if (fileSize > 0) {
                String fileSizeStr = FileSizeFormatter.format(fileSize,
                        FileSizeFormatter.FORMAT_SIZE);
                finishSizeView.setText(fileSizeStr);
            } else {
                finishSizeView.setText(R.string.download_item_task_unknown_filesize);
            }
            finishSizeView.setEnabled(true);
        }else{
            DownloadItem currentDownloadItem = downloadItem;
            // The colour is reset on every redraw because the failed branch switches to the error
            // colour and holders are reused.
            statusView.setTextColor(context.getResources().getColor(R.color.download_center_task_info_normal));
            DownloadTaskInfo task2 = currentDownloadItem.getTaskInfo();
            if (task2 != null) {
                if (progressBar != null) {
                    int state = task2.info.getStatusCode();
                    progressBar.setVisibility(View.VISIBLE);
                    // Progress restarts from 0 on each redraw, and the bar is hidden for status
                    // code 32.
                    progressBar.setProgress(0);
                    if (state == 32) {
                        progressBar.setVisibility(View.GONE);
                    }
                    long totalSize = task2.info.getFileSize();
                    int progress = 0;
                    if (totalSize > 0) {
                        long finishSize = task2.info.getDownloadedSize();
                        // Percentage of downloaded over total; for example 250 of 1000 bytes gives
                        // 25. With a total of 0 or less it stays 0.
                        progress = (int) (finishSize * 100 / task2.info.getFileSize());
                    }
                    progressBar.setProgress(progress);
                }
            }
            if(currentDownloadItem != null && pauseButton != null){
                int state = currentDownloadItem.getState();
                // Waiting (1) and downloading (2) show the pause icon; every other state shows the
                // download icon.
                if (state == 1 || state == 2) {
                    pauseButton.setBackgroundResource(R.drawable.download_center_btn_pause_selector);
                } else {
                    pauseButton.setBackgroundResource(R.drawable.download_center_btn_download_selector);
                }
            }
                //状态数据
                if (currentDownloadItem.getState() == 2) {
                    //STATE_DOWNLOADING
                    DownloadTaskInfo task = currentDownloadItem.getTaskInfo();
                    if (statusView != null && task != null) {
                        statusView.setVisibility(View.VISIBLE);
                        // Speed text needs both a positive speed and some downloaded bytes;
                        // otherwise the linking text is shown.
                        if (task.speed > 0 && task.info.getDownloadedSize() > 0) {
                            long speed = task.speed;
                            // formatted speed texts are kept in a shared cache, cleared when misses dominate
                            CacheHub.CacheManager speedCache = CacheHub.CacheManager.getInstance();
                            // The shared speed cache is keyed by roundSize(speed), not the raw
                            // speed, and every lookup counts as a hit or a miss.
                            long key = CacheHub.CacheManager.roundSize(speed);
                            CacheHub.SpeedCache<String> cache = speedCache.speedCache;
                            Object cached = cache.lruCache.get(key);
                            if (cached == null) {
                                cache.misses++;
                            } else {
                                cache.hits++;
                            }
                            String speedText = (String) cached;
                            int missCount = speedCache.speedCache.misses;
                            int hitCount = speedCache.speedCache.hits;
                            long total = missCount + hitCount;
                            if (speedText == null) {
                                // On a miss, the cache is cleared and both counters reset when
                                // misses exceed 500, or when misses exceed hits and total lookups
                                // exceed the cache's max size (&& binds tighter than ||). For
                                // example, 40 misses, 10 hits and a max size of 30 trigger a
                                // reset.
                                if (missCount > 500 || missCount > hitCount && total > speedCache.speedCache.lruCache.maxSize()) {
                                    speedCache.speedCache.lruCache.evictAll();
                                    CacheHub.SpeedCache<String> resetCache = speedCache.speedCache;
                                    resetCache.misses = 0;
                                    resetCache.hits = 0;
                                }
                                // The freshly formatted text is stored under the same key for
                                // later cards.
                                speedText = FileSizeFormatter.format(speed, FileSizeFormatter.FORMAT_SPEED, false);
                                speedCache.speedCache.lruCache.put(key, speedText);
                            }
                            statusView.setText(speedText);
                        } else {
                            statusView.setText(R.string.download_item_task_status_linking);
                        }
                    }
                } else if (currentDownloadItem.getState() == 1) {
                    //STATE_WAITING
                    DownloadTaskInfo task = currentDownloadItem.getTaskInfo();
                    if (statusView != null && task != null) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(R.string.download_item_task_status_waiting);
                    }
                } else if (currentDownloadItem.getState() == 4) {
                    //STATE_PAUSE
                    DownloadTaskInfo task = currentDownloadItem.getTaskInfo();
                    if (statusView != null && task != null) {
                        statusView.setText(R.string.download_item_task_in_pause);
                        statusView.setVisibility(View.VISIBLE);
                    }
                } else if (currentDownloadItem.getState() == 16) {
                    //STATE_FAILED
                    DownloadTaskInfo task = currentDownloadItem.getTaskInfo();
                    if (statusView != null && task != null) {
                        // A failed task shows the error icon and switches the status text to the
                        // error colour.
                        errorIcon.setVisibility(View.VISIBLE);
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(ThunderApplication.getAppContext().getString(R.string.download_item_task_status_failed));
                        statusView.setTextColor(context.getResources().getColor(R.color.download_center_task_info_error));
                    }

                }
        }

        //size
        DownloadTaskInfo task = downloadItem.getTaskInfo();
        boolean isCompleted = isCompleted();
        if(!isCompleted){
            // While downloading, the size line shows downloadedStr, a slash, then fileSizeStr; it
            // is hidden when the total size is unknown.
            if (sizeView != null && task != null) {
            long fileSize = task.info.getFileSize();
            long downloadedSize = task.info.getDownloadedSize();
            if (fileSize > 0) {
                String fileSizeStr = FileSizeFormatter.format(fileSize,
                        FileSizeFormatter.FORMAT_SIZE);
                String downloadedStr = FileSizeFormatter.format(
                        downloadedSize, FileSizeFormatter.FORMAT_SIZE);
                String combien = downloadedStr + "/" + fileSizeStr;
                sizeView.setVisibility(View.VISIBLE);
                sizeView.setText(combien);
            } else {
                sizeView.setVisibility(View.GONE);
            }
        }
        }else{
            // Completed cards show their size in finishSizeView instead.
            sizeView.setVisibility(View.GONE);
        }
    }

    /**
     * False when no download is bound, so callers before the first bind treat the card as
     * unfinished.
     */
    private boolean isCompleted() {
        return downloadItem != null && downloadItem.isCompleted();
    }

    /**
     * Reads the holder's selected flag: in selection mode the checkbox replaces the pause button
     * and operation container; otherwise the reverse.
     */
    private void updateSelectionMode(TaskItem item) {
        if (item == null) {
            return;
        }
        selectCheckBox.setChecked(item.isChecked());

        if (!this.isSelected()) {
            selectCheckBox.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            operationContainer.setVisibility(View.VISIBLE);
        } else {
            pauseButton.setVisibility(View.GONE);
            selectCheckBox.setVisibility(View.VISIBLE);
            operationContainer.setVisibility(View.GONE);
        }
    }


    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (downloadItem == null) return;
            // In selection mode the pause button is hidden, so a tap on the container goes to the
            // card click handler, which toggles the checkbox.
            if (pauseButton.getVisibility() != View.VISIBLE) {
                itemView.performClick();
                return;
            }
            // Stops a completed card from opening the menu when it completed after the last
            // updateView set actionsVisible.
            if (isCompleted() && !actionsVisible)
                    return;
            if(isCompleted()){//三个小圆点
                if (item == null || item.getTaskInfo() == null) return;
                // The menu callbacks capture this holder's row, so delete passes that single
                // TaskItem to the adapter's delete listener.
                TaskMenuWindow menuWindow = new TaskMenuWindow(itemView.getContext(),item.getDownloadItem());
                menuWindow.listener = new TaskMenuWindow.MenuCallback() {
                    @Override
                    public final void onDelete() {
                        if (getAdapter() != null) {
                            DownloadListAdapter adapter = getAdapter();
                            List<TaskItem> list = Collections.singletonList(item);
                            if (adapter.deleteListener != null) {
                                // The single-item list and the true flag are handed to
                                // onDeleteTasks as they are.
                                adapter.deleteListener.onDeleteTasks(list, true);
                            }
                        }
                    }
                    @Override
                    public final void onShare(final DownloadItem item) {
                        itemView.getContext();
                        final DownloadTaskInfo task = item.getTaskInfo();
                        final ShareIntents.ResultCallback<ShareFileInfo> callback = new ShareIntents.ResultCallback<ShareFileInfo>() {
                            @Override
                            public final void onResult(ShareFileInfo typeSafeResult) {
                                ShareFileInfo shareFileInfo = typeSafeResult;
                                if (shareFileInfo != null) {
                                    ShareStats.reportShareClick(shareFileInfo.content);
                                    ShareManager.getInstance().share(itemView.getContext(),
                                            shareFileInfo, shareCallback);
                                }
                            }
                        };
                        // Without a local path the callback receives null and nothing is shared or
                        // reported.
                        if (TextUtils.isEmpty(task.info.getLocalFileName())) {
                            callback.onResult(null);
                            return;
                        }

                        ShareFileInfo shareFileInfo = new ShareFileInfo();
                        shareFileInfo.addFilePath(task.info.getLocalFileName());
                        shareFileInfo.title = task.getFileName();
                        // mainUrl and the report's from field carry the same tag string.
                        shareFileInfo.mainUrl = "download_share_file";
                        ShareStats.ReportParams shareInfo = new ShareStats.ReportParams();
                        shareInfo.from = "download_share_file";
                        shareInfo.fileName = task.getFileName();
                        shareInfo.url = task.info.getUri();
                        shareInfo.fileSize = task.info.getFileSize();
                        shareInfo.resourceType = "file";
                        shareFileInfo.content = shareInfo;
                        // The share runs at once through the same callback that handles the
                        // empty-path case.
                        callback.onResult(shareFileInfo);
                    }
                };
                // Drops down from the pause button, aligned to its end.
                menuWindow.showAsDropDown(pauseButton,0,0, Gravity.END);
                return;
            }

            // Waiting (1) and downloading (2) tasks are paused and a pause event is reported; any
            // other state is resumed.
            int state = downloadItem.getState();

            if (state == 2 || state == 1) {
                if (downloadItem != null) {
                    downloadItem.pause();
                    DownloadTaskInfo task = downloadItem.getTaskInfo();
                    if (task != null) {
                        String url = task.info.getUri();
                        String refUrl = task.info.getRefUrl();
                        String fileName = task.getFileName();
                        long fileSize = task.info.getFileSize();

                        StatEvent event = EventBuilder.create("videobox_dl", "dl_pause_click");
                        event.add("url", url == null ? "" : url);
                        event.add("ref_url", refUrl == null ? "" : refUrl);
                        event.add("domain", UrlCodec.getDomain(refUrl));
                        event.add("filename", fileName == null ? "" : fileName);
                        // A file size of 0 is reported as an empty string.
                        event.add("filesize", (fileSize == 0L) ? "" : String.valueOf(fileSize));
                        event.add("filetype", FileReporter.getFilePath(task));
                        event.add("tasktype", "common");
                        event.add("dlfrom", task.info.getDownloadOrigin());
                        FileReporter.report(event);
                    }
                    // Rebinding redraws the card at once rather than waiting for a change event.
                    rebind();
                }
            } else {
                if (downloadItem != null) {
                    downloadItem.resume();
                    rebind();
                }
            }
        }
    };

    /**
     * Does nothing until an item has been bound.
     */
    final void rebind() {
        if (item != null)
            bindItem(item);
    }

    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In selection mode a card tap only toggles the row's checked flag, exactly like a tap
            // on the checkbox.
            if (isSelected()) {
                item.setChecked(!item.isChecked());
                updateSelectionMode(item);
                if (adapter != null) {
                    adapter.onItemCheckChanged();
                }
                return;
            }
            if (isCompleted()) {
                if (downloadItem.isFileMissing()) {
                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int typeSafeSpecs) {
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                                confirmDialog = null;
                            }
                            switch (typeSafeSpecs) {
                                case DialogInterface.BUTTON_NEUTRAL:
                                    return;
                                case DialogInterface.BUTTON_POSITIVE:
                                    if(downloadItem != null){
                                    downloadItem.restart();
                                    rebind();
                                }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

                    // Any earlier dialog is dismissed, so only one is ever open.
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                        confirmDialog = null;
                    }
                    confirmDialog = new CommonAlertDialog(itemView.getContext());
                    confirmDialog.setMessage(itemView.getContext().getString(R.string.download_list_redownload_task));
                    confirmDialog.setCancelText(itemView.getContext().getString(R.string.dialog_button_text_cancel));
                    confirmDialog.setConfirmText(itemView.getContext().getString(R.string.download_item_text_redownload));
                    confirmDialog.setCanceledOnTouchOutside(true);
                    confirmDialog.setCancelListener(cancelListener);
                    // One listener handles both buttons; the switch on the button id tells them
                    // apart.
                    confirmDialog.confirmListener = cancelListener;
                    confirmDialog.show();
                } else {
                    // Both branches play through PlayHelper with the same source tag.
                    if (PlayHelper.isPlayable(downloadItem.getTaskInfo()) && !downloadItem.isFileMissing())
                        PlayHelper.play(itemView.getContext(),downloadItem.getTaskInfo(),"myfile_download");
                    else
                        PlayHelper.play(itemView.getContext(),downloadItem.getTaskInfo(),"myfile_download");
                }
            }else if(downloadItem != null && downloadItem.getState() != 2){
                if(downloadItem != null){
                    downloadItem.resume();
                    rebind();
                }
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // In selection mode the press is only consumed. Otherwise this row is checked and the
            // adapter's edit-mode listener is told. Returning true keeps a click from following.
            if (isSelected())
                return true;
            if (adapter != null) {
                if (adapter.editModeListener != null) {
                    item.setChecked(true);
                    adapter.editModeListener.onEnterEditMode();
                }

            }
            return true;
        }
    };

    ///////////////////////// download event listeners /////////////////////

    DownloadItem.Listener downloadListener = new DownloadItem.Listener() {
        @Override
        public final void onChanged(DownloadItem item) {
            // Skips redraws once the host activity is destroyed, and ignores events for an item
            // this holder no longer shows.
            if (DeviceUtils.isActivityDestroyed(itemView.getContext()))
                return;
                if(item == downloadItem){
                    updateView();
                }
        }
    };

    /**
     * Passed to ShareManager.share; both callbacks do nothing.
     */
    ShareManager.ShareResultListener shareCallback = new ShareManager.ShareResultListener() {
        @Override
        public final void onDismiss() {
        }

        @Override
        public final void onSelected(ShareTarget shareTarget) {
        }
    };
}
