/*
 * RecyclerView with load-more, built on a LoadMoreWrapperAdapter that it creates around any
 * adapter set on it. When scrolling nears the end with load-more enabled and no load running, it
 * marks loading, shows the loading footer and calls OnLoadMoreListener. The caller then ends the
 * load with setLoadMoreRefreshing(false) or shows the error footer. The loadingMore flag blocks
 * repeat triggers until it is reset. setLoadErrorShowing and setOnLoadMoreErrorClickListener need
 * setAdapter to have been called first.
 */
package com.eltetix.videobox.xlui.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

/**
 * <pre>
 *     desc   : 扩展了RecyclerView，加载更多功能.
 * </pre>
 */
public class RefreshExRecyclerView extends RecyclerView {

    private OnLoadMoreListener refreshListener;

    private LoadMoreWrapperAdapter wrapperAdapter;

    private boolean loadMoreEnabled = false;

    private boolean loadingMore = false;

    /**
     * A load starts once the last visible position is within this many items of the end; the
     * setter keeps it at least 1.
     */
    private int restCountForLoadMore = 3;

    /**
     * When true, the end check runs on every scroll state change, not only on becoming idle.
     */
    private boolean checkLoadMoreInAllState = false;

    public RefreshExRecyclerView(Context context) {
        super(context);
    }

    public RefreshExRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshExRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the flag and the footer together: true shows the loading row, and false hides the
     * footer, including an error row.
     */
    public void setLoadMoreRefreshing(boolean isRefreshing) {
        setLoadMoreRefreshingInner(isRefreshing);
        if (wrapperAdapter != null) {
            if (isRefreshing) {
                wrapperAdapter.loadState = LoadMoreWrapperAdapter.STATE_LOADING_MORE;
            } else {
                wrapperAdapter.loadState = LoadMoreWrapperAdapter.STATE_LOADING_COMPLETE;
            }
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    private void setLoadMoreRefreshingInner(boolean isRefreshing) {
        loadingMore = isRefreshing;
    }

    public void setLoadMoreRefreshEnabled(boolean enable) {
        loadMoreEnabled = enable;
    }

    /**
     * 设置刷新监听器
     */
    public void setOnRefreshListener(OnLoadMoreListener listener) {
        refreshListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Each call builds a new wrapper, so any header, load state and retry listener set on an
        // earlier one do not carry over.
        wrapperAdapter = new LoadMoreWrapperAdapter(adapter);
        super.setAdapter(wrapperAdapter);
    }

    public void setHeaderView(View headerView) {
        // Does nothing before setAdapter.
        if (wrapperAdapter != null) {
            wrapperAdapter.headerView = headerView;
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    public void setCheckLoadMoreInAllState(boolean checkLoadMoreInAllState) {
        this.checkLoadMoreInAllState = checkLoadMoreInAllState;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        boolean loadEnable = checkLoadMoreInAllState || state == RecyclerView.SCROLL_STATE_IDLE;
        if (loadEnable && loadMoreEnabled && !loadingMore) {
            LayoutManager layoutManager = getLayoutManager();
            int lastVisibleItemPosition;

            if (layoutManager instanceof GridLayoutManager) {
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                // StaggeredGridLayoutManager reports one last-visible position per span; the
                // largest is taken, e.g. 16 from [14, 16].
                int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(into);
                lastVisibleItemPosition = into[0];
                for (int value : into) {
                    if (value > lastVisibleItemPosition) {
                        lastVisibleItemPosition = value;
                    }
                }
            } else {
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }

            // GridLayoutManager extends LinearLayoutManager, so grids also use
            // restCountForLoadMore.
            int restCount = layoutManager instanceof StaggeredGridLayoutManager
                    || layoutManager instanceof LinearLayoutManager
                    ? restCountForLoadMore
                    : 1;

            // The count includes header and footer rows, e.g. with 20 rows and restCount 3, a load
            // triggers once the last visible position reaches 17.
            int totalItemCount = layoutManager.getItemCount();

            // A childCount of zero means nothing is laid out, so no load is triggered.
            if (layoutManager.getChildCount() > 0 && lastVisibleItemPosition >= totalItemCount - restCount
                    && totalItemCount >= layoutManager.getChildCount()) {
                // 如果是正在上拉刷新，或者未启用上拉刷新功能，不处理
                if (loadingMore || !loadMoreEnabled) {
                    return;
                }
                setLoadMoreRefreshing(true);
                if (refreshListener != null) {
                    refreshListener.onLoadMore();
                }
            }
        }
    }

    public void setRestCountForLoadMore(int restCountForLoadMore) {
        // Zero or negative values become 1.
        this.restCountForLoadMore = restCountForLoadMore <= 0 ? 1 : restCountForLoadMore;
    }

    public void setLoadErrorShowing(boolean showing) {
        // Changes only the footer and leaves loadingMore as it is, so further loads stay blocked
        // until setLoadMoreRefreshing(false).
        if (showing) {
            wrapperAdapter.loadState = LoadMoreWrapperAdapter.STATE_LOADING_ERROR;
        } else {
            wrapperAdapter.loadState = LoadMoreWrapperAdapter.STATE_LOADING_COMPLETE;
        }
        wrapperAdapter.notifyDataSetChanged();
    }

    public void setOnLoadMoreErrorClickListener(OnRetryListener listener) {
        wrapperAdapter.onRetryListener = listener;
    }

    /**
     * 加载更多监听事件
     */
    public interface OnLoadMoreListener {
        /**
         * 加载更多
         */
        void onLoadMore();
    }
}
