/*
 * Cell for a featured site: the adapter stores the SiteEntry in site, and a tap opens its URL in
 * the browser and reports the click with the source given at creation.
 */
package com.eltetix.videobox.main.home.sites.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.main.HomeReporter;
import com.eltetix.videobox.main.home.sites.b.SiteEntry;
import com.eltetix.videobox.web.UrlOpener;

/**
 * 特色网址列表展示的holder
 *
 */
public final class SiteHolder extends BaseSiteHolder {
    public SiteEntry site;

    public static SiteHolder create(Context context, ViewGroup parent, String source) {
        View view = inflateItemView(context, parent);
        return new SiteHolder(view, source);
    }

    private SiteHolder(View view, final String source) {
        super(view);

        // Only a tap handler is set, with no long-press handler, so this cell has no way to start
        // delete mode.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before the first bind do nothing.
                if (site == null) {
                    return;
                }
                UrlOpener.openInBrowser(ThunderApplication.getAppContext(), site.url, "homeurl");

                String url = site.url;
                HomeReporter.reportHotsiteClick(url, source);
            }
        });
    }
}
