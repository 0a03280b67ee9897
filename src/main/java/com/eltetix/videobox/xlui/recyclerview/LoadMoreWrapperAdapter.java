/*
 * Wraps an inner adapter, adding an optional header at position 0 and a one-row status footer
 * after the inner items. Everything else is forwarded to the inner adapter with positions shifted
 * by the header count. The footer's view type is loadState itself, so changing loadState and
 * notifying switches between the loading, error and no-more-data rows, or hides the footer when
 * complete. Its own holders are PlaceholderViewHolder instances, which lets binding, recycling and
 * attach calls tell them apart from inner holders.
 */
package com.eltetix.videobox.xlui.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 包装原始adapter，增加header和加载状态footer，其余数据相关的方法转发给原始adapter
 */
public final class LoadMoreWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter innerAdapter;

    private FooterViewHolder footerHolder;

    /**
     * 加载状态变量
     */
    int loadState = STATE_LOADING_COMPLETE;

    /**
     * 加载更多
     */
    public static final int STATE_LOADING_MORE = -10000;

    /**
     * 加载失败
     */
    public static final int STATE_LOADING_ERROR = -10001;

    /**
     * 加载完成，不显示
     */
    public static final int STATE_LOADING_COMPLETE = -10002;

    /**
     * 已经没有更多
     */
    public static final int STATE_NO_MORE_DATA = -10003;

    /**
     * 头部
     */
    public static final int STATE_HEADER = -10010;

    OnRetryListener onRetryListener;

    /**
     * Shown whenever non-null; a change must be followed by a notify, as setHeaderView does.
     */
    View headerView;

    /**
     * Either 0 or 1, the offset between outer and inner positions.
     */
    private int getHeaderCount() {
        return headerView != null ? 1 : 0;
    }

    /**
     * 数据观察者，透明转发内部adapter的notify事件
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        // Every inner change is re-reported at its outer position, e.g. with a header an inner
        // insert at 0 is reported at 1.
        @Override
        public final void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public final void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
        }

        @Override
        public final void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public final void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyItemMoved(fromPosition + getHeaderCount(), toPosition + getHeaderCount());
        }
    };

    public LoadMoreWrapperAdapter(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;

        // Stable ids mirror the inner adapter and are set here, before any observer registers,
        // because RecyclerView rejects this change once observers exist.
        setHasStableIds(adapter.hasStableIds());
        try {
            // The IllegalStateException thrown for an observer that is already registered is
            // ignored.
            adapter.registerAdapterDataObserver(dataObserver);
        } catch (IllegalStateException e) {
            // 观察者已注册时忽略
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer view types are these negative constants, so inner view types must
        // avoid them or they would be routed to these branches.
        if (STATE_LOADING_MORE == viewType) {
            footerHolder = FooterViewHolder.createLoadMoreHolder(parent);
            return footerHolder;
        } else if (STATE_LOADING_ERROR == viewType) {
            footerHolder = FooterViewHolder.createLoadErrorHolder(parent);
            // Retry notifies the listener, then flips the footer to loading so the next pass shows
            // the loading row instead of the error row.
            footerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (onRetryListener != null) {
                        onRetryListener.onRetry();
                    }
                    loadState = STATE_LOADING_MORE;
                    notifyDataSetChanged();
                }
            });
            return footerHolder;
        } else if (STATE_NO_MORE_DATA == viewType) {
            footerHolder = FooterViewHolder.createNoMoreDataHolder(parent);
            return footerHolder;
        } else if (STATE_HEADER == viewType) {
            // Wraps the same header View each time one is requested.
            return FooterViewHolder.fromView(headerView);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Matches every header and footer holder, since FooterViewHolder extends
        // PlaceholderViewHolder; inner holders must not extend it.
        if (holder instanceof PlaceholderViewHolder) {
            // header/footer无需绑定数据
            PlaceholderViewHolder.bind();
        } else {
            innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
        }
    }

    @SuppressWarnings("all")
    @Override
    public final int getItemViewType(int position) {
        // e.g. a header, 10 inner items and a loading footer give position 0 as the header,
        // positions 1 to 10 as inner 0 to 9, and position 11 as the footer, whose type is
        // loadState.
        if (getHeaderCount() != 0) {
            if (position == 0) {
                return STATE_HEADER;
            } else {
                int newPosition = position - getHeaderCount();
                if (newPosition < innerAdapter.getItemCount()) {
                    return innerAdapter.getItemViewType(newPosition);
                }
            }
        } else {
            if (position < innerAdapter.getItemCount()) {
                return innerAdapter.getItemViewType(position);
            }
        }
        return loadState;
    }

    @Override
    public final void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public final long getItemId(int position) {
        if (getHeaderCount() != 0) {
            int newPosition = position - getHeaderCount();
            if (newPosition >= 0 && newPosition < innerAdapter.getItemCount()) {
                return innerAdapter.getItemId(newPosition);
            }
        } else {
            if (position < innerAdapter.getItemCount()) {
                return innerAdapter.getItemId(position);
            }
        }
        // Header and footer fall back to the base id, RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    @Override
    public final int getItemCount() {
        // The footer row counts only while loadState is not complete.
        int plus = loadState == STATE_LOADING_COMPLETE ? 0 : 1;
        return plus + innerAdapter.getItemCount() + getHeaderCount();
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Placeholder holders get base behaviour, and inner holders go to the inner adapter so its
        // own hooks still run; the three methods below route the same way.
        if (holder instanceof PlaceholderViewHolder) {
            super.onViewRecycled(holder);
        } else {
            innerAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public final boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (holder instanceof PlaceholderViewHolder) {
            return super.onFailedToRecycleView(holder);
        } else {
            return innerAdapter.onFailedToRecycleView(holder);
        }
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof PlaceholderViewHolder) {
            super.onViewAttachedToWindow(holder);
        } else {
            innerAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof PlaceholderViewHolder) {
            super.onViewDetachedFromWindow(holder);
        } else {
            innerAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public final void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public final void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public final void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        // The inner adapter is never attached directly, so it is told here.
        innerAdapter.onAttachedToRecyclerView(recyclerView);
        super.onAttachedToRecyclerView(recyclerView);

        // The layout manager is read at attach time, so it must be set before the adapter for the
        // lookup to apply. The lookup replaces any existing one and gives each inner item a span
        // of 1.
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public final int getSpanSize(int position) {
                    // e.g. with spanCount 3, the header and footer each take all 3 spans.
                    if (position < getHeaderCount()) {
                        return gridManager.getSpanCount();
                    } else if (position >= (innerAdapter.getItemCount() + getHeaderCount())
                            && getItemViewType(position) != STATE_LOADING_COMPLETE) {
                        return gridManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
