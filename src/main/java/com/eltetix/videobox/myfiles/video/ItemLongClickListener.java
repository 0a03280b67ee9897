/*
 * Long-press handler tied to one adapter position. When the adapter has a SelectionCallback, it
 * selects the row if selection mode is not yet on, then asks the callback to enter selection.
 */
package com.eltetix.videobox.myfiles.video;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener {
    //项目数据类
    final FileListAdapter adapter;
    //项目下标
    final int position;

    ItemLongClickListener(FileListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (adapter.listener != null) {
            if (!adapter.selectionMode) {
                // Passing false as the old state selects the row. In selection mode the current
                // selection is left unchanged.
                adapter.setItemSelected(position, false);
            }
            FileListAdapter.SelectionCallback callback = adapter.listener;
            adapter.getItem(position);
            callback.onEnterSelection();
            // Returning true consumes the long press, so Android does not also deliver a click.
            // With no callback it returns false and normal handling continues.
            return true;
        }
        return false;
    }
}  // class ItemLongClickListener
