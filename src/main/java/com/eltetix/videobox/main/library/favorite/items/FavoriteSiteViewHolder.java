/*
 * Binds one favorite website row, showing a letter or icon, a display name and the start URL, plus
 * a menu that offers unfavoriting. The constructor wires the clicks once. bindData stores the
 * current ListItem and its Favorite in fields that the click handlers read when they fire. A row
 * tap is reported first to the adapter callback and then to the public listener, while the menu's
 * unfavorite choice goes only to the callback.
 */
package com.eltetix.videobox.main.library.favorite.items;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetix.common.database.model.Favorite;
import com.eltetix.videobox.R;
import com.eltetix.videobox.main.home.sites.UsualSites;
import com.eltetix.videobox.main.home.sites.widget.SiteIconView;
import com.eltetix.videobox.search.results.associative.ItemActionCallback;
import com.eltetix.videobox.util.HostHelper;
import com.eltetix.videobox.xlresource.adapter.BaseItemViewHolder;
import com.eltetix.videobox.xlresource.adapter.ListItem;
import com.eltetix.x.common.util.UrlCodec;

public final class FavoriteSiteViewHolder extends BaseItemViewHolder {
    public static FavoriteSiteViewHolder create(ViewGroup parent, ItemActionCallback adapter) {
        return new FavoriteSiteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_favorite_website, parent, false), adapter);
    }

    private SiteIconView iconView;

    private TextView nameView;

    private TextView urlView;

    private View menuButton;

    private ListItem item;
    private Favorite favorite;

    /**
     * Both click handlers read item and favorite at click time, so a tap before the first bindData
     * passes nulls.
     */
    private FavoriteSiteViewHolder(View itemView, final ItemActionCallback callback) {
        super(itemView);
        iconView = (SiteIconView) itemView.findViewById(R.id.site_icon_view);
        nameView = (TextView) itemView.findViewById(R.id.site_name_txt);
        urlView = (TextView) itemView.findViewById(R.id.website_txt);
        menuButton = itemView.findViewById(R.id.iv_menu);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (callback != null) {
                    callback.onItemAction(2, item);
                }
                // listener is the public field that the owner sets after creation, and it may be
                // null.
                if (listener != null) {
                    listener.onFavoriteClick(favorite);
                }
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Each menu tap builds a new popup and anchors it under the menu button with no
                // offset.
                new FavoriteMenuPopup(FavoriteSiteViewHolder.this.itemView.getContext(), new FavoriteMenuPopup.UnfavoriteListener() {

                    @Override
                    public final void onUnfavorite() {
                        if (callback != null) {
                            callback.onItemAction(1, item);
                        }
                    }
                }).showAsDropDown(menuButton, 0, 0);
            }
        });

    }

    @Override
    public final void bindData(ListItem item) {
        this.item = item;
        // item.data must hold a Favorite; any other type throws ClassCastException here.
        favorite = (Favorite) item.data;

        String title = favorite.getTitle();
        // A null or empty title falls back to the decoded start URL, so the site name is still
        // derived from readable text.
        if (TextUtils.isEmpty(title)) {
            title = UrlCodec.decode(favorite.getStartUrl());
        }
        String siteName = UsualSites.extractSiteName(title);
        nameView.setText(siteName);
        iconView.setLetter(siteName);

        // The icon is looked up by the host of the decoded start URL, while the URL line below
        // shows the raw, undecoded value.
        String host = HostHelper.getHost(UrlCodec.decode(favorite.getStartUrl()));
        String iconUrl = UsualSites.getIconByName(host);
        iconView.loadIcon(iconUrl);

        // The row's list position is passed in, so a row at the same position gets the same input
        // each time it is rebound.
        iconView.setIconColorRand(item.position);

        urlView.setText(favorite.getStartUrl());
    }

    public OnFavoriteClickListener listener;

    public interface OnFavoriteClickListener {
        void onFavoriteClick(Favorite favorite);
    }
}
