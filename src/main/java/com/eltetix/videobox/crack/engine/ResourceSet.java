/*
 * Holds the videos found for one page, with its title, url and a loaded flag that starts false.
 */
package com.eltetix.videobox.crack.engine;

import com.eltetix.common.model.Video;

import java.util.ArrayList;

public final class ResourceSet {
    public ArrayList<Video> items;
    String title;
    String url;
    boolean loaded;

    public ResourceSet() {
        this.loaded = false;
        this.items = new ArrayList<>();
    }
}
