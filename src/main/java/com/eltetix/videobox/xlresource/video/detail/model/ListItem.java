/*
 * Base for rows in the video detail list; the final type field lets an adapter choose a view
 * holder for each row.
 */
package com.eltetix.videobox.xlresource.video.detail.model;

public class ListItem {
    public final int type;

    /*ViewHolder类型常量*/
    static final int VIEW_TYPE_HEADER = 1;
    static final int VIEW_TYPE_SEARCH = 2;

    ListItem(int type) {
        this.type = type;
    }
}
