/*
 * Plain holder for a list item's title, url, position, selection and type.
 */
package com.eltetix.videobox.config.model;

public final class ItemState {
    public String title;
    public String url;
    public int position;
    public boolean selected = false;
    public int type = 1;
}
