/*
 * Extends the history record of a visited website with a name to display.
 */
package com.eltetix.videobox.main.home.sites.b;

import com.eltetix.common.database.model.HistoryWebsiteInfo;

public final class SiteHistoryEntry extends HistoryWebsiteInfo {
    public String displayName;
}
