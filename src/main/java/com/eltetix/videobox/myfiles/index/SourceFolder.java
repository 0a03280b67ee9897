/*
 * Pairs a source name with its candidate folder paths and a string resource id for its tag.
 */
package com.eltetix.videobox.myfiles.index;

import android.support.annotation.StringRes;

public final class SourceFolder {
    String name;
    String[] paths;
    @StringRes
    private int tagResId;

    public SourceFolder(String name, String[] paths, @StringRes int tagResId) {
        this.name = name;
        this.paths = paths;
        this.tagResId = tagResId;
    }
}
