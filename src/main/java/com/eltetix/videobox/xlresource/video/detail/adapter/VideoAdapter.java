/*
 * Renders a flat list of ListItems whose type field picks the row: 1 for the header, 2 for a
 * video. The owner fills items directly and calls notifyDataSetChanged. The adapter code never
 * reads recommendItems. Row taps are forwarded to itemClickListener with the position and the
 * item.
 */
package com.eltetix.videobox.xlresource.video.detail.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.videobox.xlresource.video.detail.model.HeaderItem;
import com.eltetix.videobox.xlresource.video.detail.model.ListItem;
import com.eltetix.videobox.xlresource.video.detail.model.VideoItem;
import com.eltetix.videobox.xlresource.video.detail.viewholder.BaseViewHolder;
import com.eltetix.videobox.xlresource.video.detail.viewholder.HeaderViewHolder;
import com.eltetix.videobox.xlresource.video.detail.viewholder.SearchVideoViewHolder;
import com.eltetix.x.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public final class VideoAdapter extends RecyclerView.Adapter {
    private String from;
    private Context context;
    public List<ListItem> items = new ArrayList<ListItem>();
    public List<VideoItem> recommendItems = new ArrayList<VideoItem>();
    public HeaderItem headerItem = new HeaderItem();
    public OnItemClickListener itemClickListener;

    public VideoAdapter(Context context, String from) {
        this.context = context;
        this.from = from;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        // Only types 1 and 2 get a holder. The video holder also receives the context and the from
        // value given at construction.
        switch (viewType) {
            case 1:
                viewHolder = HeaderViewHolder.create(parent);
                break;
            case 2:
                viewHolder = SearchVideoViewHolder.create(parent, context, from);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h1, final int position) {
        BaseViewHolder viewHolder = (BaseViewHolder) h1;
        // Positions past the end are left unbound, with no click listener.
        if (items.size() <= position) {
            return;
        }

        // The position is captured at bind time and the item is looked up again on click. A tap
        // after the list has shrunk is dropped: bound at 3, then cut to 2 items, the tap is
        // ignored.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && !CollectionUtils.isEmpty(items) && items.size() > position) {
                    itemClickListener.onItemClick(position, items.get(position));
                }
            }
        });
        viewHolder.bind(items.get(position));
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ListItem item);
    }
}
