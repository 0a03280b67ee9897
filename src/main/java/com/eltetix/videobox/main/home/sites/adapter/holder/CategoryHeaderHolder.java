/*
 * Header cell with a title and an edit button; the button flips the expanded state of the section
 * linked to its current CategoryAdapter.
 */
package com.eltetix.videobox.main.home.sites.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.main.home.sites.adapter.CategoryAdapter;
import com.eltetix.videobox.main.home.sites.adapter.ExpandableAdapter;

/**
 * 分组标题的holder
 */
public final class CategoryHeaderHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public Button editButton;
    public CategoryAdapter adapter;

    private CategoryHeaderHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.category_title);
        editButton = (Button) view.findViewById(R.id.edit_button);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time so it follows the adapter set by the last bind; headers with
                // no section ignore the tap.
                ExpandableAdapter adp = adapter.section;
                if (adp != null) {
                    // Toggles, e.g. collapsed becomes expanded; the section then redraws its rows
                    // and this header's label.
                    adp.setExpanded(!adp.expanded);
                }
            }
        });
    }

    public static CategoryHeaderHolder create(Context ctx, ViewGroup parent, CategoryAdapter adapter) {
        CategoryHeaderHolder holder = new CategoryHeaderHolder(LayoutInflater.from(ctx)
                .inflate(R.layout.layout_sites_category_header_view, parent, false));
        // Set here and again on each bind by CategoryAdapter.
        holder.adapter = adapter;
        return holder;
    }
}
