/*
 * A link to share by uri and title; enabled decides whether the handlers report it through
 * ShareReporter first or share it at once.
 */
package com.xl.share.model;

import com.xl.share.ShareStats;

import org.json.JSONObject;

/**
 * 链接分享
 */
public class ShareUriInfo extends ShareInfoBase {
    public boolean enabled = true;

    public String title;
    public String uri;

    public ShareStats.ReportParams content;

    @Override
    public final ShareStats.ReportParams getContent() {
        return content;
    }

    @Override
    public String toString() {
        return super.toString() + "mTitle='" + title + '\'' +
                ", mUri='" + uri + '\'';
    }

    /**
     * A plain link adds no resource content, so toJsonWithPlatform puts null here; the link
     * subclasses override this.
     */
    @Override
    protected JSONObject buildResourceContent() {
        return null;
    }
}
