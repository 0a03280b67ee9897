/*
 * Single no-argument callback signalling that items in the file list changed.
 */
package com.eltetix.videobox.myfiles.video;

/*
文件列表条目操作
 */
public interface ItemChangeListener {
    void onItemChanged();
}
