/*
 * Shows the shared download task list in a RecyclerView and keeps the adapter in step with
 * TaskList events, edit mode, bulk selection and deletion. onCreate registers a TaskList.Listener
 * on the list owned by TaskListManager, builds the adapter with its callbacks and fills it grouped
 * by status; onCreateView then attaches that adapter. While the fragment is not resumed, list
 * events only bump pendingRefreshCount and usually set dataChanged. onResume turns those into one
 * notifyDataSetChanged and starts refreshTask, which rebinds the whole data source whenever
 * dataChanged is set. A confirmed delete drops the rows at once, reports a stat event per download
 * item and passes the set to DownloadManager.
 */
package com.eltetix.videobox.myfiles.download.tasklist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.videobox.R;
import com.eltetix.videobox.myfiles.center.CenterFragment;
import com.eltetix.videobox.myfiles.center.MyFilesMarker;
import com.eltetix.videobox.myfiles.center.TabContent;
import com.eltetix.videobox.myfiles.download.task.DownloadItem;
import com.eltetix.videobox.myfiles.download.task.DownloadManager;
import com.eltetix.videobox.myfiles.download.task.DownloadTaskInfo;
import com.eltetix.videobox.myfiles.tasklist.model.TaskItem;
import com.eltetix.videobox.myfiles.download.util.PeriodicTask;
import com.eltetix.videobox.myfiles.listener.SelectionListener;
import com.eltetix.videobox.myfiles.stats.FileReporter;
import com.eltetix.videobox.search.results.SearchActivity;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.util.CollectionUtils;
import com.eltetix.x.common.util.UrlCodec;
import com.eltetix.x.commonui.dialog.CommonAlertDialog;
import com.eltetix.x.commonui.widget.ErrorBlankView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class DownloadTaskFragment extends CenterFragment implements TabContent {

    private String fromSource;
    TaskList dataSource;
    DownloadListAdapter adapter;

    /**
     * Id of a download item to bring into view; 0 or less means none. The scroll runnables reset
     * it to 0 only once the item is found, so a miss is retried on the next refresh or adapter
     * change.
     */
    long pendingScrollId;

    private String sourceTag;

    Handler mainHandler = new Handler();

    private MyFilesMarker adapterListener;
    private TaskList.Listener dataSourceListener;

    /**
     * True while the list is in edit mode: set by sendAction, cleared by cancelEdit and after a
     * confirmed delete, and passed to the adapter in onCreate.
     */
    private boolean loading;

    ErrorBlankView errorView;

    RecyclerView recyclerView;

    private RecyclerView.AdapterDataObserver adapterObserver;

    /**
     * Counts list events that arrived while the fragment was not resumed; onResume only checks
     * whether it is above zero, then resets it.
     */
    int pendingRefreshCount = 0;
    /**
     * Runs on mainHandler while started (onResume, onRefreshTasks) until onPause stops it.
     * dataChanged is cleared before rebinding, so an event that arrives during the bind sets it
     * again and is picked up on the next tick.
     */
    private PeriodicTask refreshTask = new PeriodicTask(mainHandler) {
        @Override
        public void doWork() {
            if (isAdded()) {
                if (adapter != null && dataChanged) {
                    dataChanged = false;
                    adapter.bindDataSource(dataSource);
                }
            }
        }
    };

    /**
     * Set by list events and onRefreshTasks; consumed by refreshTask, which then rebinds the
     * adapter from the whole data source.
     */
    boolean dataChanged = false;

    @Override
    public final void onAction(int action) {
        // Action codes: 1 leaves edit mode, 2 checks every row, 3 unchecks every row, and 0
        // collects the checked rows and asks to delete them with deleteFile false.
        if (action == 1) {
            if (adapter != null) {
                cancelEdit();
            }
        } else if (action == 2) {
            if (adapter != null) {
                adapter.setAllChecked(true, true);
            }
        } else if (action == 3) {
            if (adapter != null) {
                adapter.setAllChecked(false, true);
            }
        } else if (action == 0) {
            List<TaskItem> selectedItems;
            if (adapter.getItemCount() == 0) {
                selectedItems = Collections.emptyList();
            } else {
                selectedItems = new ArrayList<>();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    TaskItem item = adapter.getItemAt(i);
                    if (item.isChecked()) {
                        selectedItems.add(item);
                    }
                }
            }
            showDeleteDialog(selectedItems, false);
        }
    }

    @Override
    public final void cancelEdit() {
        loading = false;
        adapter.setEditMode(false);
    }

    public static DownloadTaskFragment newInstance(String from) {
        DownloadTaskFragment fragment = new DownloadTaskFragment();
        Bundle args = new Bundle(1);
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void sendAction(String action) {
        // The tag is kept as the click_position for the delete stat event. Edit mode is entered
        // only on the first call; later calls just replace the tag.
        this.sourceTag = action;
        if (!loading) {
            loading = true;
            if (adapter != null) {
                adapter.setEditMode(true);
            }
        }
    }

    @Override
    public final int getItemCount() {
        // Counts rows as the sum of the unfinished and finished groups, but returns 0 whenever the
        // adapter itself reports no rows, whatever the groups hold.
        if (adapter != null) {
            List<TaskItem> items;
            if (adapter.getItemCount() == 0) {
                items = Collections.emptyList();
            } else {
                items = new ArrayList<>();
                items.addAll(adapter.unfinishedItems);
                items.addAll(adapter.finishedItems);
            }
            return items.size();
        }
        return 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            fromSource = getArguments().getString("from");
        }

        dataSourceListener = new TaskList.Listener() {
            // Time of the last refresh request in System.nanoTime units; 0 means no request has
            // been handled yet.
            private long lastEventTime = 0;
            int pendingNotifyCount;

            @Override
            public void onItemRemoved(Collection<TaskItem> items) {
                // When visible, the removed items are taken out of both groups at once;
                // dataChanged is still set, so the next refreshTask tick rebinds from the data
                // source as well.
                if (isAdded() && isResumed()) {
                    if (adapter != null && items != null) {
                        dataChanged = true;
                        adapter.unfinishedItems.removeAll(items);
                        adapter.finishedItems.removeAll(items);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    pendingRefreshCount++;
                    dataChanged = true;
                }
            }

            @Override
            public void onItemInserted(List<TaskItem> items) {
                if (isAdded() && isResumed()) {
                    if (adapter != null && items != null) {
                        adapter.addItems(items);
                    }
                } else {
                    pendingRefreshCount++;
                    dataChanged = true;
                }
            }

            @Override
            public void onDataChanged() {
                if (isAdded() && isResumed()) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        adapter.rebindAll();
                    }
                } else {
                    pendingRefreshCount++;
                    dataChanged = true;
                }
            }

            @Override
            public void onRefreshRequested() {
                // Throttles refreshes: a request more than 3000 ms after the previous one, or the
                // first one, notifies at once. Closer requests still move lastEventTime forward,
                // so a steady stream never notifies directly. Instead, only the first request of a
                // burst posts one delayed update. Example: requests at 0, 1000 and 2000 ms: 0
                // notifies; 1000 makes pendingNotifyCount 1 and posts an update for 2500; 2000
                // makes it 2 and posts nothing; at 2500 a single notify runs and the count returns
                // to 0.
                boolean visible = getUserVisibleHint() && isResumed();
                if (visible) {
                    long currentTime = System.nanoTime();
                    long timeDiff = (currentTime - lastEventTime) / 1000000;
                    if (lastEventTime == 0 || timeDiff > 3000) {
                        // Update now
                        lastEventTime = currentTime;
                        pendingNotifyCount = 0;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            if (adapter.needsRefresh) {
                                adapter.refreshPending();
                            }
                        }
                    } else {
                        lastEventTime = currentTime;
                        pendingNotifyCount++;
                        // Merge multiple refreshes into one delayed update
                        if (pendingNotifyCount <= 1) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null && pendingNotifyCount > 0) {
                                        // Reset count and notify on main thread
                                        pendingNotifyCount = 0;
                                        // When the adapter shows fewer rows than the data source
                                        // holds, the whole source is rebound first. If the
                                        // fragment is detached, the runnable stops without
                                        // notifying.
                                        if (adapter.shownCount < dataSource.size()) {
                                            if (isAdded()) {
                                                if (adapter != null) {
                                                    adapter.bindDataSource(dataSource);
                                                }
                                            } else {
                                                return;
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                        if (adapter.needsRefresh) {
                                            adapter.refreshPending();
                                        }
                                    }
                                }
                            }, 1500);
                        }
                    }

                    // Posted rather than run inline, so the scroll happens after the notify above
                    // has been queued. It runs for each visible request, throttled or not.
                    if (pendingScrollId > 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pendingScrollId > 0) {
                                    int index = getItemPosition(adapter, pendingScrollId);
                                    int lastPos = adapter.getItemCount() - 1;
                                    // The last row uses plain scrollToPosition. Any other row is
                                    // placed with scrollToPositionWithOffset, 1 pixel below the
                                    // top edge.
                                    boolean reachedEnd = index == lastPos;
                                    if (index >= 0) {
                                        pendingScrollId = 0;
                                        if (reachedEnd) {
                                            recyclerView.getLayoutManager().scrollToPosition(index);
                                        } else {
                                            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 1);
                                        }
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // Unlike the other events, this one does not set dataChanged, so refreshTask
                    // will not rebind for it; onResume only sends a notify.
                    pendingRefreshCount++;
                }
            }
        };
        // The list comes from the TaskListManager singleton. If it is null, the listener and the
        // initial fill below are skipped.
        dataSource = TaskListManager.getInstance().getTaskList();

        if (dataSource != null) {
            dataSource.addListener(dataSourceListener);
        }

        adapter = new DownloadListAdapter(getActivity());
        // Stable ids let RecyclerView match rows by id across the frequent notifyDataSetChanged
        // calls instead of rebinding every view blindly.
        adapter.setHasStableIds(true);
        adapter.setEditMode(loading);
        adapter.actionListener = this;
        adapter.deleteListener = new DownloadListAdapter.DeleteListener() {
            @Override
            public void onDeleteTasks(List<TaskItem> items, boolean deleteFile) {
                showDeleteDialog(items, deleteFile);
            }
        };
        adapter.editModeListener = new DownloadListAdapter.EditModeListener() {
            @Override
            public void onEnterEditMode() {
                // A long press enters edit mode through sendAction, so "long_press" becomes the
                // click_position of a later delete.
                sendAction("long_press");
            }
        };
        adapter.changeListener = new DownloadListAdapter.ChangeListener() {
            @Override
            public void onChanged() {
                // Waits 500 ms so the new rows are laid out before looking for pendingScrollId. It
                // then uses the same scroll rule as onRefreshRequested, but only while the
                // fragment is visible.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible()) {
                            if (pendingScrollId > 0) {
                                int index = getItemPosition(adapter, pendingScrollId);
                                int lastPos = adapter.getItemCount() - 1;
                                boolean reachedEnd = index == lastPos;
                                if (index >= 0) {
                                    pendingScrollId = 0;
                                    if (reachedEnd) {
                                        recyclerView.getLayoutManager().scrollToPosition(index);
                                    } else {
                                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 1);
                                    }
                                }
                            }
                        }
                    }
                }, 500);
            }
        };
        adapterObserver = new RecyclerView.AdapterDataObserver() {
            // On every full change, the next main-loop turn shows either the list or the empty
            // view. The empty view's button opens search and reports the click.
            @Override
            public void onChanged() {
                super.onChanged();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible() && errorView != null) {
                            if (adapter != null && adapter.hasItems()) {
                                recyclerView.setVisibility(View.VISIBLE);
                                errorView.setVisibility(View.INVISIBLE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                if (errorView != null) {
                                    errorView.setVisibility(View.VISIBLE);
                                    errorView.setBlankViewType(0);
                                    errorView.setBlankContent(R.drawable.commonui_blank_ic_download_task, R.string.download_no_downloads, 0);
                                    errorView.setActionButton(null, null);
                                    errorView.setEmptyGuideListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            SearchActivity.start(getContext(), "", 9);
                                            FileReporter.reportExplore();
                                        }
                                    });
                                }
                            }
                        }
                        // Runs even when the fragment is hidden, so the outer selection listener
                        // is cleared after every data change.
                        if (selectionListener != null) {
                            selectionListener.onCleared();
                        }
                    }
                });
            }
        };
        adapter.registerAdapterDataObserver(adapterObserver);

        if (dataSource != null) {
            // groupByStatus returns unfinished tasks at index 0 and finished ones at index 1,
            // matching the two adapter lists filled here.
            ArrayList<ArrayList<TaskItem>> groups = DownloadListAdapter.groupByStatus(dataSource.getTasks());
            if (groups != null) {
                adapter.fillItems(adapter.unfinishedItems, groups.get(0));
                adapter.fillItems(adapter.finishedItems, groups.get(1));
            }
            // A full rebind happens only when the data source reports ready and the adapter is not
            // dirty.
            if (dataSource.ready && !adapter.dirty) {
                adapter.rebindAll();
            }
            // Forces the first onResume to send a notify.
            pendingRefreshCount = 1;
        }

        adapterListener = new MyFilesMarker() {};
        adapter.marker = adapterListener;
        // Forwards selection events to whatever listener the fragment holds at the time of each
        // call, so a listener set later still receives them.
        adapter.selectionListener = new SelectionListener() {
            @Override
            public void onCleared() {
                if (getSelectionListener() != null) {
                    getSelectionListener().onCleared();
                }
            }

            @Override
            public void onEditModeChanged(boolean editing) {
                if (getSelectionListener() != null) {
                    getSelectionListener().onEditModeChanged(editing);
                }
            }

            @Override
            public void onSelectionChanged(int selectionSize, boolean allSelected) {
                if (getSelectionListener() != null) {
                    getSelectionListener().onSelectionChanged(selectionSize, allSelected);
                }
            }
        };
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_download_task_list_page, container, false);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.taskListRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A change duration of 0 stops the default change animation from flickering rows on each
        // progress rebind.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        errorView = (ErrorBlankView) fragmentView.findViewById(R.id.error_blank_layout);

        // Makes every new view's first onResume notify the adapter once.
        pendingRefreshCount = 1;

        return fragmentView;
    }

    @Override
    public final void onResume() {
        long start = SystemClock.elapsedRealtime();
        super.onResume();

        refreshTask.start();
        // Collapses any number of events missed while paused into a single notifyDataSetChanged.
        if (pendingRefreshCount > 0) {
            pendingRefreshCount = 0;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        long cost = SystemClock.elapsedRealtime() - start;
        StringBuilder sb = new StringBuilder();
        sb.append("onResume: ")
                .append(" cost:").append(cost).append("ms");
    }

    @Override
    public final void onPause() {
        // Stops rebinding while the fragment is not in the foreground; events then only accumulate
        // in pendingRefreshCount.
        refreshTask.stop();
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroyView() {
        // Posted observer runnables check errorView for null, so they skip view updates once the
        // view is gone.
        errorView = null;
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        // The TaskList is owned by the singleton manager and outlives this fragment, so both hooks
        // must be removed here. Clearing mainHandler drops any delayed refresh or scroll runnables
        // still queued.
        if (adapterObserver != null && adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }
        if (dataSource != null && dataSourceListener != null) {
            dataSource.removeListener(dataSourceListener);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public final void onRefreshTasks() {
        // Marks the data as changed so refreshTask rebinds, then asks the manager to refresh every
        // item now on its worker. stopNestedScroll ends a nested scroll that is in progress.
        dataChanged = true;
        refreshTask.start();
        TaskListManager.getInstance().scheduleRefresh(0);
        if (recyclerView != null) {
            recyclerView.stopNestedScroll();
        }
    }

    @Override
    public final void scrollToTop() {
        super.scrollToTop();
        // Scrolls only once rows have been laid out.
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Linear scan for the row whose download item has the given id. Rows without a download item
     * are skipped; the result is -1 when nothing matches.
     */
    private static int getItemPosition(DownloadListAdapter adapter, long id) {
        for (int i = 0; i < adapter.getItemCount(); ++i) {
            TaskItem ti = adapter.getItemAt(i);
            if (ti.getDownloadItem() != null && ti.getDownloadItem().getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Kept between calls so a second request is ignored while a dialog is showing; both buttons
     * dismiss it and set it to null, so the next call builds a new one.
     */
    private CommonAlertDialog deleteDialog = null;
    public final void showDeleteDialog(final List<TaskItem> items, final boolean deleteFile) {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }
        if (deleteDialog == null) {
            deleteDialog = new CommonAlertDialog(getActivity());
        }
        // The plural title is used only for more than one item; zero or one item gets the singular
        // text.
        final String tipString =  items.size() > 1 ? getContext().getString(R.string.download_delete_task_dialog_title_tips_files) : getContext().getString(R.string.download_delete_task_dialog_title_tips_file);
        deleteDialog.setTitle(tipString);
        deleteDialog.setMessage("");
        deleteDialog.setCancelText(getContext().getString(R.string.dialog_button_text_cancel));
        deleteDialog.setConfirmText(getContext().getString(R.string.download_center_task_delete));
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                    deleteDialog = null;
                }
            }
        });
        deleteDialog.confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                    deleteDialog = null;
                }
                // click_position is the last sendAction tag, except for deletes requested with
                // deleteFile, which always report "download_complete".
                String clickPosition = sourceTag;
                if (deleteFile) {
                    clickPosition = "download_complete";
                }
                if (adapter != null) {
                    // The rows are removed from the adapter before the manager deletes them, so
                    // the list updates immediately.
                    if (adapter.getItemCount() != 0 && !CollectionUtils.isEmpty(items)) {
                        adapter.unfinishedItems.removeAll(items);
                        adapter.finishedItems.removeAll(items);
                        adapter.notifyDataSetChanged();
                    }
                }

                if (!CollectionUtils.isEmpty(items)) {
                    // The HashSet keeps each download item only once before it is handed to
                    // markForDeletion.
                    HashSet<DownloadItem> itemSet = new HashSet<>();
                    for (TaskItem selectedItem : items) {
                        DownloadItem downloadItem = selectedItem.getDownloadItem();
                        if (downloadItem != null) {
                            itemSet.add(downloadItem);
                            DownloadTaskInfo task = downloadItem.getTaskInfo();
                            String url = task.info.getUri();
                            String refUrl = task.info.getRefUrl();
                            String fileName = task.getFileName();
                            long fileSize = task.info.getFileSize();
                            String domain = UrlCodec.getDomain(refUrl);
                            StatEvent event = EventBuilder.create("videobox_dl", "dl_delete");
                            if (url == null) {
                                url = "";
                            }
                            event.put("url", url);
                            event.put("ref_url", refUrl);
                            if (domain == null) {
                                domain = "";
                            }
                            event.put("domain", domain);
                            if (fileName == null) {
                                fileName = "";
                            }
                            event.put("filename", fileName);
                            // A file size of 0 is reported as an empty string instead of "0".
                            event.put("filesize", fileSize == 0L ? "" : String.valueOf(fileSize));
                            event.put("filetype", FileReporter.getFilePath(task));
                            event.put("tasktype", "common");
                            event.put("dlfrom", task.info.getDownloadOrigin());
                            String taskStatus = "";
                            // Status codes 2, 4, 8 and 16 map to downloading, pause, downloaded
                            // and failed; any other code reports an empty status.
                            switch (task.info.getStatusCode()) {
                                case 2:
                                    taskStatus = "downloading";
                                    break;
                                case 4:
                                    taskStatus = "pause";
                                    break;
                                case 8:
                                    taskStatus = "downloaded";
                                    break;
                                case 16:
                                    taskStatus = "failed";
                                    break;
                                default:
                                    break;
                            }
                            event.put("taskstatus", taskStatus);
                            event.put("click_position", clickPosition == null ? "" : clickPosition);
                            FileReporter.report(event);
                        }
                    }
                    DownloadManager.DownloadManagerHolder.instance.markForDeletion(itemSet);
                }
                // Edit mode ends after confirmation even when no items were selected.
                loading = false;
                adapter.setEditMode(false);
            }
        };
        deleteDialog.show();
    }

    @Override
    @Nullable
    public final TabContent getTabContent() {
        // The fragment serves as its own tab content.
        return this;
    }
}
