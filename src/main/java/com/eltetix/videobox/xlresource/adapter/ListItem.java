/*
 * Row model that pairs a view type with any data. Both comparisons fall back to equals, which
 * means reference identity unless a subclass overrides it.
 */
package com.eltetix.videobox.xlresource.adapter;

public class ListItem {

    /**
     * Item 所在位置
     */
    public int position;
    public int type;
    public Object data;

    public ListItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public boolean isSameItem(ListItem other) {
        return this.equals(other);
    }

    public boolean isContentSame(ListItem other) {
        return this.equals(other);
    }
}
