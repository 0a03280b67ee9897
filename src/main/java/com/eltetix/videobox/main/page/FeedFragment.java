/*
 * Abstract feed page that shows one HomeInfo list with pull-to-refresh, load-more at the bottom
 * and an error view when the list is empty; subclasses supply the page name and the adapter. A
 * lifecycle-bound HomeNetDataFetcher loads data on first visibility, on a pull, on a tap on the
 * empty view and, via LoadMoreTask on a thread pool, at the bottom. Each result returns through
 * fetchListener, which stops the spinners, swaps in items on success and shows either the list or
 * the error view. A HomeExposureReporter is fed by the adapter while the page is visible and by
 * onPageSelected; onDestroy flushes it.
 */
package com.eltetix.videobox.main.page;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.videobox.R;
import com.eltetix.videobox.util.ErrorViewHelper;
import com.eltetix.videobox.main.HomeReporter;
import com.eltetix.videobox.main.home.HomeExposureReporter;
import com.eltetix.videobox.main.home.HomeInfo;
import com.eltetix.videobox.main.home.HomeNetDataFetcher;
import com.eltetix.videobox.main.home.LoadMoreTask;
import com.eltetix.videobox.main.home.videoplayer.EmbeddedPlayerManager;
import com.eltetix.videobox.report.DeduplicatingBatcher;
import com.eltetix.videobox.xlui.recyclerview.LastItemSkipDividerDecoration;
import com.eltetix.videobox.xlui.recyclerview.RefreshExRecyclerView;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.app.common.util.NetworkUtils;
import com.eltetix.x.common.util.CollectionUtils;
import com.eltetix.x.commonui.widget.ErrorBlankView;
import com.eltetix.x.commonui.widget.ToastUtil;

import java.util.List;

public abstract class FeedFragment extends LazyPageFragment {

    private RefreshExRecyclerView recyclerView;

    SwipeRefreshLayout swipeRefresh;

    ErrorBlankView errorView;

    View loadingView;

    protected FeedAdapter adapter;

    /**
     * Shared by pull-to-refresh, load-more and loadData; onCreate sets its listener before any of
     * them can run.
     */
    HomeNetDataFetcher dataFetcher = new HomeNetDataFetcher();

    /**
     * Handed to the adapter in onCreateView, and also used directly as a DeduplicatingBatcher in
     * onPageSelected and onDestroy.
     */
    private HomeExposureReporter exposureTracker = new HomeExposureReporter();

    /**
     * Elapsed-realtime timestamp of the latest onVisibleToUser; 0 means the page is not currently
     * visible.
     */
    private long visibleSince;

    public FeedFragment() {
        exposureTracker.pageName = getPageName();
    }

    public abstract String getPageName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fetcher follows this fragment's lifecycle, and its listener is set before any
        // refresh so that results reach fetchListener.
        getLifecycle().addObserver(dataFetcher);
        dataFetcher.listener = fetchListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        recyclerView = (RefreshExRecyclerView) view.findViewById(R.id.recyclerView);
        errorView = (ErrorBlankView) view.findViewById(R.id.error_blank_layout);
        loadingView = view.findViewById(R.id.loading_view);
        // 根布局在触摸模式下可获取焦点
        view.findViewById(R.id.parent_frame).setFocusableInTouchMode(true);

        // item 分割线
        if (getContext() != null) {
            // Without a context none of the list setup runs and adapter stays null, which is why
            // later methods check it.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

            recyclerView.setHasFixedSize(true);
            recyclerView.setLoadMoreRefreshEnabled(true);

            // The divider follows the layout manager's orientation, and the home divider drawable
            // is applied only if it resolves to non-null.
            LastItemSkipDividerDecoration itemDecoration
                    = new LastItemSkipDividerDecoration(getContext(), layoutManager.getOrientation());
            Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.home_divider);
            if (d != null) {
                itemDecoration.setDrawable(d);
            }

            recyclerView.addItemDecoration(itemDecoration);

            // pageName and stable ids are set right after creation, before the adapter is attached
            // and binds any card.
            adapter = createAdapter(exposureTracker);
            adapter.pageName = getPageName();
            adapter.setHasStableIds(true);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            recyclerView.setOnRefreshListener(new RefreshExRecyclerView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // 底部加载更多
                    ThreadPools.execute(new LoadMoreTask(dataFetcher));
                    // Load-more is reported as a manual refresh with false, while pull-to-refresh
                    // and loadData pass true.
                    HomeReporter.reportHomeRefresh("manual", false, getPageName());
                }
            });
        }

        // 下拉重新加载
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(R.color.colorAccent);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // When offline, a pull stops the spinner at once; when online, the spinner
                    // keeps running until onData resets it.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtil.showNoNetwork(getContext());
                        swipeRefresh.setRefreshing(false);
                    } else {
                        dataFetcher.refresh();
                        HomeReporter.reportHomeRefresh("manual", true, getPageName());
                    }
                }
            });
        }

        return view;
    }

    @Override
    public final void onVisibleToUser(boolean isFirstTime) {
        super.onVisibleToUser(isFirstTime);

        // The first show loads the whole list, reported with cause "machine".
        if (isFirstTime) {
            loadData("machine");
        }

        // 记录可见起始时间
        visibleSince = SystemClock.elapsedRealtime();

        // While the page is visible, the adapter passes bound cards to the exposure reporter, and
        // the embedded player manager is told that this adapter is shown.
        if (adapter != null) {
            adapter.visible = true;
            EmbeddedPlayerManager.getInstance().onVisibilityChanged(adapter, true);
        }
    }

    @Override
    public final void onInvisibleToUser(boolean hiding) {
        super.onInvisibleToUser(hiding);

        if (adapter != null) {
            adapter.visible = false;
            EmbeddedPlayerManager.getInstance().onVisibilityChanged(adapter, false);
        }

        // Setting the timestamp back to 0 marks the page as not visible, so a second hide skips
        // this block.
        if (visibleSince > 0) {
            SystemClock.elapsedRealtime();
            visibleSince = 0;
        }
    }

    protected static void dispatchInvisible() {
        // for feed, do nothing
    }

    private boolean destroyed = false;

    @Override
    public void onDestroy() {
        // Set first so that a fetch result arriving after this point is dropped by onData.
        destroyed = true;

        // 曝光上报
        if (exposureTracker != null) {
            // The seen set is cleared, and in batch mode leftover pending items are sent even when
            // there are fewer than the 9 that onPageSelected waits for; for example, 4 pending
            // items go out as one final batch.
            DeduplicatingBatcher tracker = exposureTracker;
            tracker.seen.clear();
            if (tracker.batchMode && tracker.pending.size() > 0) {
                tracker.onBatch(tracker.pending);
                tracker.pending.clear();
            }
        }

        super.onDestroy();
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * cause names what started the load, "machine" on first show or "click_empty" from the error
     * view; the report always passes true.
     */
    private void loadData(String cause) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        if (dataFetcher != null) {
            dataFetcher.refresh();
        }

        HomeReporter.reportHomeRefresh(cause, true, getPageName());
    }

    private HomeNetDataFetcher.HomeDataListener fetchListener = new HomeNetDataFetcher.HomeDataListener() {
        @Override
        public void onData(final HomeNetDataFetcher.HomeResponse response, List<HomeInfo> items) {
            // A result that arrives after onDestroy is ignored, so no views of a destroyed page
            // are touched.
            if (destroyed) {
                return;
            }

            // recycler
            if (recyclerView != null) {
                // Every result, failed or not, ends the load-more spinner, the pull spinner and
                // the loading view.
                recyclerView.setLoadMoreRefreshing(false);
            }

            // swipe
            if (swipeRefresh != null) {
                swipeRefresh.setEnabled(true);
                swipeRefresh.setRefreshing(false);
            }

            hideLoading();
            boolean refreshed = false;

            // Only a successful response changes the list and the load-more switch; on failure the
            // old items stay.
            if (response != null && response.isSuccess()) {
                refreshed = true;
            }

            if (adapter != null && refreshed) {
                // isEnd turns load-more off; a later reply that is not the end turns it back on.
                if (response.isEnd) {
                    // 加载更多下不再刷新
                    recyclerView.setLoadMoreRefreshEnabled(false);
                } else {
                    recyclerView.setLoadMoreRefreshEnabled(true);
                }
                // setItems replaces the adapter's whole contents with this list.
                adapter.setItems(items);
            }

            //当列表为空显示errorView
            if (isEmpty()) {
                // With an empty list, pull-to-refresh is turned off and the error view's click
                // handler becomes the way to reload.
                swipeRefresh.setEnabled(false);
                if (adapter != null) {
                    hideLoading();
                    boolean isBottom = isEmpty();
                    ErrorViewHelper.showErrorView(errorView, false, isBottom, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When offline, a tap only shows a toast; when online, it swaps the
                            // error view for the loading view and reloads with cause click_empty.
                            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                                ToastUtil.showNoNetwork(getContext());
                            } else {
                                errorView.setVisibility(View.GONE);
                                loadingView.setVisibility(View.VISIBLE);
                                loadData("click_empty");
                            }
                        }
                    });
                }
            } else {
                // A non-empty list turns pulling back on and hides any earlier error view.
                swipeRefresh.setEnabled(true);
                errorView.setVisibility(View.GONE);
            }

            dispatchInvisible();
        }
    };

    /**
     * Reports the cards on screen when this page is selected. Example: first visible -1, last
     * visible 4 and 3 items give from = max(-1, 0) = 0 and to = min(4, 2) = 2; to then becomes 3,
     * and subList(0, 3) covers all three items. Without batch mode, each item accepted by isAdd
     * goes straight to onItem. In batch mode, accepted items collect in pending and are sent once
     * pending reaches 9; for example, 6 pending plus 4 new sends all 10.
     */
    @Override
    public final void onPageSelected(int position) {
        super.onPageSelected(position);

        if (adapter != null) {
            DeduplicatingBatcher tracker = exposureTracker;
            RecyclerView list = recyclerView;
            List<HomeInfo> items = adapter.items;
            // Nothing is reported when there are no items or before the list view exists.
            if (CollectionUtils.isEmpty(items) || list == null) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                int firstVisible = manager.findFirstVisibleItemPosition();
                int lastVisible = manager.findLastVisibleItemPosition();
                int from = Math.max(firstVisible, 0);
                int to = Math.min(lastVisible, items.size() - 1);
                if (from <= to) {
                    // subList excludes its end index, so to is raised by one to include the last
                    // visible card.
                    to++;
                    List<HomeInfo> visibleItems = items.subList(from, to);
                    // 非批量模式：逐条上报
                    if (!tracker.batchMode) {
                        // Each item must pass isAdd before it is reported, and is then put in
                        // seen, which onDestroy clears.
                        for (Object item : visibleItems) {
                            if (tracker.isAdd(item, false)) {
                                tracker.onItem(item);
                                tracker.seen.add(item);
                            }
                        }
                        return;
                    }
                    // 批量模式：攒够 9 条再上报
                    for (Object item : visibleItems) {
                        if (tracker.isAdd(item, false)) {
                            tracker.pending.add(item);
                            tracker.seen.add(item);
                        }
                    }
                    // The whole pending list is sent as one batch and then emptied; with fewer
                    // than 9 items it waits for a later selection or for onDestroy.
                    if (tracker.pending.size() >= 9) {
                        tracker.onBatch(tracker.pending);
                        tracker.pending.clear();
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // A page show is reported whenever the page is unhidden, and also in setUserVisibleHint
        // whenever it becomes user-visible.
        if (!hidden) {
            HomeReporter.reportHomePageShow(getPageName());
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        if (visible) {
            HomeReporter.reportHomePageShow(getPageName());
        }
    }

    @Override
    final public void onPreload(boolean onlyIfBeyondPreload) {
        super.onPreload(onlyIfBeyondPreload);

        // MainTabFragment.onUserVisibleChanged passes its own visibility here, so when the tab
        // area stops being user-visible, a non-empty list scrolls back to the top.
        if (!onlyIfBeyondPreload && recyclerView != null && adapter != null && !isEmpty()) {
            recyclerView.scrollToPosition(0);
        }
    }

    protected final boolean isEmpty() {
        // Reads the adapter directly, so onCreateView must already have created one.
        return adapter.getItemCount() <= 0;
    }

    /**
     * Called in onCreateView with this page's exposure reporter; the returned adapter is used at
     * once, so it must not be null.
     */
    public abstract FeedAdapter createAdapter(HomeExposureReporter tracker);
}
