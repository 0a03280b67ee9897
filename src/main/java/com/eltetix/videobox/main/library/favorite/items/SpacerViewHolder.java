/*
 * Supplies an empty full-width row whose height equals the mini_player_height dimension; bindData
 * does nothing because the row has no content.
 */
package com.eltetix.videobox.main.library.favorite.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.videobox.R;
import com.eltetix.videobox.xlresource.adapter.BaseItemViewHolder;
import com.eltetix.videobox.xlresource.adapter.ListItem;

public final class SpacerViewHolder extends BaseItemViewHolder {

    public SpacerViewHolder(Context context) {
        super(new View(context));
        // Layout params are set directly because the view is created in code rather than inflated
        // into a parent.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.mini_player_height)));
    }


    @Override
    public final void bindData(ListItem item) {

    }
}
