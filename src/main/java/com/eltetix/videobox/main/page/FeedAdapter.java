/*
 * Abstract RecyclerView adapter for a feed of HomeInfo cards. Each item's displayType picks a card
 * holder, and a type with no matching case gets a TextView placeholder. Binding tags the holder
 * with the page name and with this adapter. It passes the item to the exposure reporter only while
 * the owning page has set visible. A scroll listener added on attach calls onAttached on every
 * on-screen card holder after each scroll step and when scrolling stops, and detach removes that
 * listener.
 */
package com.eltetix.videobox.main.page;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetix.videobox.main.home.HomeExposureReporter;
import com.eltetix.videobox.main.home.HomeInfo;
import com.eltetix.videobox.main.home.card.BaseCardHolder;
import com.eltetix.videobox.main.home.card.BigImageCardHolder;
import com.eltetix.videobox.main.home.card.MuchItemsCardHolder;
import com.eltetix.videobox.main.home.card.PlaceholderCardHolder;
import com.eltetix.videobox.main.home.card.PlayableVideoCardHolder;
import com.eltetix.videobox.main.home.card.SingleItemCardHolder;
import com.eltetix.videobox.main.home.card.SiteGroupCardHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class FeedAdapter extends RecyclerView.Adapter {

    /**
     * The adapter's own copy of the feed; setItems replaces its contents rather than the list
     * object, so FeedFragment can read it directly.
     */
    public List<HomeInfo> items = new ArrayList<>();

    String pageName;
    /**
     * Set by FeedFragment when the page is shown or hidden; cards bound while it is false are not
     * passed to the exposure reporter.
     */
    boolean visible;
    private HomeExposureReporter listener;
    private RecyclerView.OnScrollListener scrollListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns BaseCardHolder subclasses, the
        // placeholder included.
        BaseCardHolder cardHolder = (BaseCardHolder) holder;
        HomeInfo item = getItem(position);

        cardHolder.sourceTag = pageName;
        cardHolder.tracker = this;
        cardHolder.bind(position, item);

        if (visible) {
            listener.add(item);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        BaseCardHolder cardHolder = (BaseCardHolder) holder;
        super.onViewRecycled(cardHolder);
        // After the base handling, the card's own onRecycle is called.
        cardHolder.onRecycle();
    }

    public FeedAdapter(HomeExposureReporter listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A new listener is made on each attach and kept in the field, so detach removes that same
        // instance.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems(recyclerView);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This runs on every scroll step, not only at idle, so cards receive onAttached
                // many times while the list moves.
                reportVisibleItems(recyclerView);
            }

            private void reportVisibleItems(RecyclerView rv) {
                int childCount = rv.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    RecyclerView.ViewHolder holder = rv.getChildViewHolder(rv.getChildAt(i));
                    if (holder instanceof BaseCardHolder) {
                        ((BaseCardHolder) holder).onAttached(rv);
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        HomeInfo item = getItem(position);
        // A null item yields -1, which matches no case in onCreateViewHolder and so gets a
        // placeholder.
        return item == null ? -1 : item.displayType;
    }

    public void setItems(List<HomeInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        // A full notify rebinds every visible card, so while visible each one is added to the
        // exposure reporter again.
        notifyDataSetChanged();
    }

    private HomeInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseCardHolder holder = null;
        switch (viewType) {
            // 单项 item
            case 10:
                holder = SiteGroupCardHolder.create(parent);
                break;

            // 多项 item
            case 101:
                holder = MuchItemsCardHolder.create(parent);
                break;

            // 视频，并且可以播放
            case 204:
                holder = PlayableVideoCardHolder.create(parent, viewType);
                break;

            // 其他
            case 103:
                holder = SingleItemCardHolder.create(parent);
                break;

            // 大图
            case 200:
                holder = BigImageCardHolder.create(parent);
                break;
        }

        // Example: a displayType of 300 matches no case and is shown as an empty TextView
        // placeholder.
        if (holder == null) {
            holder = new PlaceholderCardHolder(new TextView(parent.getContext()));
        }

        holder.sourceTag = pageName;

        return holder;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions; with stable ids turned on by FeedFragment, an item that moves to
        // another position gets a different id.
        return position;
    }
}
