/*
 * Cell for one favorite in the favorites grid. bind stores the favorite and shows its title, an
 * icon looked up from its host, and the delete marker when the parent is expanded. A tap opens the
 * start URL and reports the click, a long press expands the parent into delete mode, and a tap on
 * the marker hands the favorite to the parent's listener.
 */
package com.eltetix.videobox.main.home.sites.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.common.database.model.Favorite;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.util.HostHelper;
import com.eltetix.videobox.main.HomeReporter;
import com.eltetix.videobox.main.home.sites.UsualSites;
import com.eltetix.videobox.main.home.sites.adapter.ExpandableAdapter;
import com.eltetix.videobox.main.home.sites.adapter.FavoriteItem;
import com.eltetix.videobox.main.home.sites.adapter.FavoriteSectionAdapter;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.x.common.util.UrlCodec;

/**
 * 用于展示收藏信息
 *
 */
public final class FavoriteHolder extends BaseSiteHolder {
    private Favorite favorite;

    public static FavoriteHolder create(Context context, ViewGroup parent, ExpandableAdapter<?> parentAdapter, String source) {
        View view = inflateItemView(context, parent);
        FavoriteHolder holder = new FavoriteHolder(view, source);
        holder.setParentAdapter(parentAdapter);
        return holder;
    }

    private FavoriteHolder(View view, final String src) {
        super(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored before the first bind and in delete mode, so a tap then does not open
                // the page.
                if (favorite != null && !deleteMode) {
                    UrlOpener.openInBrowser(ThunderApplication.getAppContext(), favorite.getStartUrl(), "favorite");

                    String url = favorite.getStartUrl();
                    HomeReporter.reportHotsiteClick(url, src);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!deleteMode) {
                    // Posted so the expand, which rebinds every row, runs after this callback
                    // returns rather than inside it.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (parentAdapter != null) {
                                parentAdapter.setExpanded(true);
                            }
                        }
                    });
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    protected void onDeleteClick() {
        // Acts only for a favorites adapter with a bound favorite; the listener receives that
        // favorite.
        if (parentAdapter instanceof FavoriteSectionAdapter && favorite != null) {
            FavoriteSectionAdapter adapter = (FavoriteSectionAdapter) parentAdapter;
            if (adapter.listener != null) {
                adapter.listener.onFavoriteDelete(favorite);
            }
        }
    }

    public void bind(FavoriteItem item, int position) {
        // Expects a favorite row; the placeholder row has no favorite and is shown by another
        // holder.
        favorite = item.favorite;

        String title = favorite.getTitle();
        // Falls back to the decoded start URL when the title is null or empty, then extracts a
        // site name from it.
        title = title == null || TextUtils.isEmpty(title) ? UrlCodec.decode(favorite.getStartUrl()) : title;
        setTitle(UsualSites.extractSiteName(title));
        setIcon(UsualSites.getIconByName(HostHelper.getHostName(UrlCodec.decode(favorite.getStartUrl()))));
        setIconColor(position);
        // Rows rebind on every expand change, so this keeps the marker in step with the parent.
        setDeleteMode(parentAdapter.expanded);
    }
}
