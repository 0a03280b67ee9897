/*
 * Shows the title row of the recommendation list, binding a HeaderItem's string resource to a
 * TextView from the header layout.
 */
package com.eltetix.videobox.xlresource.video.detail.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.xlresource.video.detail.model.HeaderItem;
import com.eltetix.videobox.xlresource.video.detail.model.ListItem;

public final class HeaderViewHolder extends BaseViewHolder<ListItem> {
    private final TextView titleView;

    @Override
    public final void bind(ListItem listItem) {
        // The cast assumes the adapter routes only header-type items here; any other ListItem
        // throws ClassCastException.
        HeaderItem headerItem = (HeaderItem) listItem;
        titleView.setText(headerItem.titleResId);
    }

    private HeaderViewHolder(View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(R.id.tv_rec_header_item);
    }

    /**
     * The only way to build one, since the constructor is private and expects the inflated header
     * layout.
     */
    public static HeaderViewHolder create(ViewGroup parent) {
        return new HeaderViewHolder(inflateItemView(parent, R.layout.video_detail_rec_header_item));
    }
}
