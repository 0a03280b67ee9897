/*
 * A list row wrapping any data object under view type 1, which FileListAdapter turns into a
 * VideoItemHolder. It also carries the selected and selection-mode flags that the adapter
 * maintains.
 */
package com.eltetix.videobox.myfiles.video;

import com.eltetix.videobox.xlresource.adapter.ListItem;

/*
文件条目封装
 */
public final class FileItem extends ListItem {
    //是否选中
    public boolean selected;
    //是否编辑状态
    public boolean selectionMode = false;

    public FileItem(Object anything) {
        super(1, anything);
    }
}  // class FileItem
