/*
 * Callback that receives the package name of a tapped share icon.
 */
package com.eltetix.videobox.share;

public interface OnTagClickListener {
    void onTagClick(String tag);
}
