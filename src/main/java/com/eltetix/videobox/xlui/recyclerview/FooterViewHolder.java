/*
 * Builds the placeholder rows used by the wrapping adapter: a loading footer, an error footer, a
 * no-more-data footer, and a holder around an existing header view. Each factory inflates its
 * layout without attaching it to the parent, leaving that to RecyclerView.
 */
package com.eltetix.videobox.xlui.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetix.videobox.R;

/**
 * 创建需要显示的header和footer条
 */
public final class FooterViewHolder extends PlaceholderViewHolder {

    static FooterViewHolder createLoadMoreHolder(ViewGroup parent) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_view_load_more, parent, false);
        return new FooterViewHolder(rootView);
    }

    static FooterViewHolder createLoadErrorHolder(ViewGroup parent) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_view_load_error, parent, false);
        return new FooterViewHolder(rootView);
    }

    /**
     * Reuses the error layout and swaps its text, so that layout must contain a TextView with id
     * tv_content.
     */
    static FooterViewHolder createNoMoreDataHolder(ViewGroup parent) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_view_load_error, parent, false);
        TextView tvContent = (TextView) rootView.findViewById(R.id.tv_content);
        tvContent.setText(R.string.view_refresh_recycler_no_more_data);
        return new FooterViewHolder(rootView);
    }

    /**
     * Wraps a view built elsewhere; the wrapper adapter uses it for the header.
     */
    static FooterViewHolder fromView(View root) {
        return new FooterViewHolder(root);
    }

    /**
     * Private, so holders come only from the factories above.
     */
    private FooterViewHolder(View itemView) {
        super(itemView);
    }
}
