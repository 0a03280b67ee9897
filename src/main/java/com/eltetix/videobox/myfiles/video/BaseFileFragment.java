/*
 * Abstract tab fragment that lists local files. onCreate reads the "from" argument. View setup
 * wires a pull-to-refresh layout, a RecyclerView backed by FileListAdapter, the shared
 * MediaScanner and a loading view that starts visible. Selection events from the adapter are
 * forwarded to the fragment's external selection listener. Integer action codes from the host
 * drive select-all, deselect-all, cancel-edit and delete. Delete requests raised here go through
 * one reusable confirmation dialog, which then calls the subclass's deleteItems and leaves edit
 * mode. Subclasses supply deleteItems, refreshData and getTabId, and may override onRetry.
 */
package com.eltetix.videobox.myfiles.video;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.videobox.R;
import com.eltetix.videobox.main.library.favorite.items.SimpleDividerDecoration;
import com.eltetix.videobox.myfiles.center.CenterFragment;
import com.eltetix.videobox.myfiles.center.TabContent;
import com.eltetix.videobox.myfiles.index.MediaScanner;
import com.eltetix.videobox.myfiles.listener.SelectionListener;
import com.eltetix.videobox.myfiles.stats.FileReporter;
import com.eltetix.videobox.search.results.associative.ItemActionCallback;
import com.eltetix.videobox.xlui.recyclerview.RefreshExRecyclerView;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.commonui.dialog.CommonAlertDialog;
import com.eltetix.x.commonui.widget.ErrorBlankView;

import java.util.ArrayList;
import java.util.List;

/*
文件列表基类
 */
public abstract class BaseFileFragment extends CenterFragment implements ItemChangeListener, TabContent {

    //来源
    protected String fromSource;
    //数据管理
    protected MediaScanner dataManager;
    //下拉刷新布局
    protected SwipeRefreshLayout swipeRefresh;
    //视图树控件布局
    protected RefreshExRecyclerView recyclerView;
    //文件列表适配器
    protected FileListAdapter adapter;
    //无数据显示View
    protected ErrorBlankView emptyView;
    //是否可以重试
    protected boolean retryEnabled = false;
    //视图加载
    protected View loadingView;
    // 主线程Handler
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // 删除确认对话框
    private CommonAlertDialog deleteDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments fromSource stays null, and so does the adapter's tabId copied from it.
        if (getArguments() != null) {
            fromSource = getArguments().getString("from");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_my_file, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        //设置视图树
        setupViews(view);
    }

    /**
     * 设置视图树
     *
     * @param view 视图父类
     */
    private void setupViews(View view) {
        //下拉刷新布局
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        //刷新色调样式
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        //布局刷新监听
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Every pull reports a refresh event tagged with the subclass's tab id before
                // deciding whether to scan.
                String tabId = getTabId();
                StatEvent event = EventBuilder.create("videobox_dl", "dl_tab_item_refresh");
                event.put("tabid", tabId);
                FileReporter.report(event);

                //如果目前编辑状态
                if (adapter.selectionMode) {
                    // While rows are being selected, a pull only ends the spinner and no scan
                    // starts.
                    stopRefreshing();
                } else {
                    //否则扫描文件
                    dataManager.startScan(false);
                }
            }
        });
        //列表
        recyclerView = view.findViewById(R.id.recycler_view);
        //采用线性布局管理
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Load-more paging is off; the whole list comes from one scan.
        recyclerView.setLoadMoreRefreshEnabled(false);
        //画间隔线条
        recyclerView.addItemDecoration(new SimpleDividerDecoration(getContext()));

        //列表适配器
        adapter = new FileListAdapter();
        // The adapter's tabId receives the "from" argument, not the value of getTabId.
        adapter.tabId = fromSource;
        //编辑状态变化，转发给外部监听
        adapter.selectionListener = new SelectionListener() {
            @Override
            public void onCleared() {
                // Each forwarded event is silently dropped while the host has set no selection
                // listener.
                if (getSelectionListener() != null) {
                    getSelectionListener().onCleared();
                }
            }

            @Override
            public void onEditModeChanged(boolean enabled) {
                if (getSelectionListener() != null) {
                    getSelectionListener().onEditModeChanged(enabled);
                }
            }

            @Override
            public void onSelectionChanged(int count, boolean selectedAll) {
                if (getSelectionListener() != null) {
                    getSelectionListener().onSelectionChanged(count, selectedAll);
                }
            }
        };

        //条目操作，1为删除单个条目
        adapter.resultListener = new ItemActionCallback() {
            @Override
            public void onItemAction(int action, Object args) {
                // Only action 1 is handled. The single row is wrapped in a one-element list so it
                // follows the same dialog path as a bulk delete.
                switch (action) {
                    case 1:
                        FileItem item = (FileItem) args;
                        ArrayList<FileItem> fileItems = new ArrayList<>();
                        fileItems.add(item);
                        showDeleteDialog(fileItems);
                        break;
                }
            }
        };

        recyclerView.setAdapter(adapter);

        // 数据管理类
        dataManager = MediaScanner.getInstance();

        //载入数据提示
        loadingView = view.findViewById(R.id.layout_loading);
        // Shown as soon as the views exist; this class never hides it.
        loadingView.setVisibility(View.VISIBLE);

        //占位背景
        emptyView = view.findViewById(R.id.layout_empty);

    }

    /**
     * 通知界面，无数据
     */
    protected final void showEmpty() {
        //无刷新功能
        swipeRefresh.setEnabled(false);
        // Resets the host's selection UI, because an empty list has nothing left to select.
        if (selectionListener != null) {
            selectionListener.onCleared();
        }
        if (emptyView != null) {
            //设置列表无信息
            emptyView.setBlankViewType(0);
            emptyView.setBlankContent(R.drawable.commonui_blank_ic_video,
                    R.string.download_item_task_empty, 0);
            emptyView.setVisibility(View.VISIBLE);
            // The retry guide is attached only when retryEnabled is true; EmptyRetryListener then
            // calls onRetry.
            if (retryEnabled) {
                //数据重载，监听
                emptyView.setEmptyGuideListener(new EmptyRetryListener(this));
            }
        }

    }

    /**
     * 通知界面，有数据
     */
    protected final void hideEmpty() {
        //有下拉刷新功能
        swipeRefresh.setEnabled(true);
        if (emptyView != null) {
            //列表
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 停止刷新
     */
    protected final void stopRefreshing() {
        // Ends the pull spinner; callers use it after a refresh is skipped.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * 通知文件列表界面执行各条目操作
     *
     * @param actionType 操作类型：0删除已选；
     *                   1取消编辑状态，还原列表；
     *                   2全选；
     *                   3全不选；
     */
    @Override
    public final void onAction(int actionType) {
        // Codes: 0 deletes the selected rows, 1 cancels editing, 2 selects all, 3 deselects all;
        // any other code is ignored.
        switch (actionType) {
            case 1:
                //取消编辑
                cancelEdit();
                break;
            case 2:
                //全选
                adapter.selectAll();
                break;
            case 3:
                //全不选
                adapter.deselectAll();
                break;
            case 0:
                // getSelectedItems returns a copy, so later selection changes do not alter the
                // list waiting for confirmation. An empty selection still opens the dialog, with
                // the single-file title.
                showDeleteDialog(adapter.getSelectedItems());
            default:
                break;
        }
    }

    /**
     * 发送开始编辑指令
     *
     * @param text 列表头文字
     */
    @Override
    public final void sendAction(String text) {
        // The text argument is not used. Entering selection mode also disables pull-to-refresh, so
        // a scan cannot run during editing.
        adapter.setSelectionMode(true);
        swipeRefresh.setEnabled(false);
    }

    @Override
    public final void cancelEdit() {
        adapter.setSelectionMode(false);
        // Pull-to-refresh is re-enabled only when rows exist, keeping the empty state from
        // showEmpty intact.
        if (adapter.getItems().size() > 0) {
            swipeRefresh.setEnabled(true);
        }
        // Leaving edit mode always reloads, including after a confirmed delete.
        refreshData();
    }

    @Override
    public final void onCleared() {

    }

    /**
     * 删除
     *
     * @param items 下载任务集合
     */
    protected abstract void deleteItems(List<FileItem> items);

    /**
     * 显示删除窗口
     *
     * @param items 下载任务集合
     */
    protected final void showDeleteDialog(final List<FileItem> items) {
        // A request made while the dialog is visible is ignored, so the first request's items
        // remain the ones deleted.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            // 已经显示对话框
            return;
        }
        // Both buttons set the field back to null, so a new dialog is built after each answered
        // request. A dialog cancelled by an outside touch is kept and reused.
        if (deleteDialog == null) {
            //窗口
            deleteDialog = new CommonAlertDialog(getContext());
        }
        String deleteTitle;
        //如果大于1，设置多文件标签；否则单个标签
        if (items.size() > 1) {
            // More than one item selects the plural title; zero or one item selects the singular
            // title.
            deleteTitle = getContext().getString(R.string.download_delete_task_dialog_title_tips_files);
        } else {
            deleteTitle = getContext().getString(R.string.download_delete_task_dialog_title_tips_file);
        }
        //标签
        deleteDialog.setTitle(deleteTitle);
        // The message is cleared because a reused dialog keeps whatever was set on it earlier.
        deleteDialog.setMessage("");
        //取消按钮
        deleteDialog.setCancelText(getContext().getString(R.string.dialog_button_text_cancel));
        //确定按钮
        deleteDialog.setConfirmText(getContext().getString(R.string.download_center_task_delete));
        //点击窗口外部可取消
        deleteDialog.setCanceledOnTouchOutside(true);
        //取消按钮监听，取消之后将dialog设置为空
        deleteDialog.setCancelListener(new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                // The null check covers a click arriving after the reference has already been
                // cleared.
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                    deleteDialog = null;
                }

            }
        });
        final DialogInterface.OnClickListener mConfirmListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                // The field is cleared before deleteItems runs, so any dialog requested during
                // deletion starts fresh.
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                    deleteDialog = null;
                }
                //删除并退出编辑
                deleteItems(items);
                // Runs after the subclass deletion so the reload in refreshData sees the reduced
                // list.
                cancelEdit();
            }
        };
        deleteDialog.confirmListener = mConfirmListener;
        deleteDialog.show();
    }

    /**
     * 滑动至顶部
     */
    public final void scrollToTop() {
        // Scrolling is skipped while the list has no child views.
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * 显示文件管理界面，通知界面刷新
     */
    @Override
    public final void onTabShown() {
        super.onTabShown();
        //滑动到顶部
        scrollToTop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 切到主线程执行
     *
     * @param job 任务
     */
    protected final void postToMain(Runnable job) {
        // Always queues the job on the main looper, even when called from the main thread, so it
        // runs after the current work finishes.
        mainHandler.post(job);
    }

    //重载
    protected void onRetry() {
    }

    /**
     * 刷新数据
     */
    protected abstract void refreshData();

    /**
     * 获取文件标签页ID
     *
     * @return ID
     */
    protected abstract String getTabId();

    @Override
    @Nullable
    public final TabContent getTabContent() {
        // The fragment serves as its own tab content.
        return this;
    }
}
