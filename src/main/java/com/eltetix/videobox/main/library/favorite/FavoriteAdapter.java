/*
 * Creates RecyclerView view holders for favorite lists from integer view-type codes and passes
 * each holder the ItemActionCallback given at construction. Website entries use type 8, the type
 * every FavoriteItem is created with. They also get a click listener that sends a statistics event
 * with the clicked URL and its domain.
 */
package com.eltetix.videobox.main.library.favorite;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.eltetix.common.database.model.Favorite;
import com.eltetix.videobox.main.library.favorite.items.FavoriteSiteViewHolder;
import com.eltetix.videobox.main.library.favorite.items.FavoriteVideoViewHolder;
import com.eltetix.videobox.main.library.favorite.items.MovieMoreViewHolder;
import com.eltetix.videobox.main.library.favorite.items.SpacerViewHolder;
import com.eltetix.videobox.search.results.associative.ItemActionCallback;
import com.eltetix.videobox.xlresource.adapter.BaseResourceAdapter;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.x.common.util.UrlCodec;

public final class FavoriteAdapter extends BaseResourceAdapter {
    /**
     * Null when the no-argument constructor is used, and then passed on to the holders as null.
     */
    private ItemActionCallback resultCallback;

    public FavoriteAdapter(ItemActionCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public FavoriteAdapter() {
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Codes are -4 spacer, -2 more-entry holder, 2 video and 8 website favorite.
        // FavoriteItem's equality checks single out -4 and -2 in the same way.
        switch (viewType) {
            case -4:
                return new SpacerViewHolder(parent.getContext());

            case -2:
                return MovieMoreViewHolder.create(parent, resultCallback);

            case 2:
                return new FavoriteVideoViewHolder(parent, resultCallback);

            case 8:
                FavoriteSiteViewHolder vh = FavoriteSiteViewHolder.create(parent, resultCallback);
                // This listener only builds and sends the click event. It does not open the URL.
                vh.listener = new FavoriteSiteViewHolder.OnFavoriteClickListener() {
                    @Override
                    public void onFavoriteClick(Favorite model) {
                        String url = model.getStartUrl();
                        StatEvent eb = EventBuilder.create(
                            "videobox_myfavorite", "myfavorite_item_click");
                        // "websitie" is the same tab key MyFavoriteActivity registers and reports,
                        // so click and page events share one tab id.
                        eb.add("tabid", "websitie");
                        eb.add("url", url);
                        eb.add("domain", UrlCodec.getDomain(url));
                        EventReporter.report(eb);
                        // The same event object goes to both the event reporter and the app-server
                        // reporter.
                        AppServerReporter.report(eb);
                    }
                };
                return vh;

            default:
                // Any other view type gets no holder.
                return null;
        }
    }
}
