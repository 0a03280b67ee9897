/*
 * A list row wrapping one recommended video, with a flag marking it as the video currently shown.
 */
package com.eltetix.videobox.xlresource.video.detail.model;

import com.eltetix.common.model.Video;

public final class VideoItem extends ListItem {
    public boolean selected;
    public Video video;

    public VideoItem(Video video) {
        this();
        this.video = video;
    }

    public VideoItem() {
        super(VIEW_TYPE_SEARCH);
    }
}
