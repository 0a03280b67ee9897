/*
 * Common cell for the site grids: it binds a title, an icon and an icon colour, and owns the
 * delete marker. Delete mode is a flag plus the marker's visibility, set together by
 * setDeleteMode. A tap on the marker goes to onDeleteClick, which does nothing here and is
 * overridden by the cells that support deletion. The parent adapter is stored so subclasses can
 * read and change its expanded state.
 */
package com.eltetix.videobox.main.home.sites.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.main.home.sites.adapter.ExpandableAdapter;
import com.eltetix.videobox.main.home.sites.widget.SiteIconView;

/**
 * 用于网址信息展示的基本类，封装了所有展示的公共属性和方法
 *
 */
public class BaseSiteHolder extends RecyclerView.ViewHolder {
    /**
     * Null unless setParentAdapter was called; the factories of the deletable cells set it.
     */
    protected ExpandableAdapter parentAdapter;
    private SiteIconView iconView;
    private TextView titleView;
    public ImageView tagView;
    private View deleteView;
    public boolean deleteMode = false;

    public static View inflateItemView(Context ctx, ViewGroup parent) {
        return LayoutInflater.from(ctx).inflate(R.layout.layout_sites_site_item_view, parent, false);
    }

    public BaseSiteHolder(View view) {
        super(view);
        iconView = (SiteIconView) view.findViewById(R.id.site_icon_view);
        titleView = (TextView) view.findViewById(R.id.site_title);
        tagView = (ImageView) view.findViewById(R.id.iv_tag);
        deleteView = view.findViewById(R.id.iv_delete);
        // The marker starts hidden; only setDeleteMode shows it.
        deleteView.setVisibility(View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteClick();
            }
        });
    }

    public final void setParentAdapter(ExpandableAdapter parent) {
        parentAdapter = parent;
    }

    public final void setDeleteMode(boolean enable) {
        deleteMode = enable;
        deleteView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    protected void onDeleteClick() {}

    public final void setTitle(CharSequence title) {
        titleView.setText(title);
        // The same title also feeds the icon view's letter.
        iconView.setLetter(title);
    }

    public final void setIcon(String url) {
        iconView.loadIcon(url);
    }

    public final void setIconColor(int position) {
        iconView.setIconColorRand(position);
    }
}
