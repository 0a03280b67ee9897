/*
 * A list row that shows the recommendation section title, holding the string resource to display.
 */
package com.eltetix.videobox.xlresource.video.detail.model;

import com.eltetix.videobox.R;

public final class HeaderItem extends ListItem {
    public int titleResId;

    public HeaderItem() {
        super(VIEW_TYPE_HEADER);
        titleResId = R.string.video_detail_item_rec_title;
    }
}
