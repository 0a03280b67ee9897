/*
 * Row click handler tied to one adapter position. It acts only when the adapter has a
 * SelectionCallback. In selection mode a click first toggles that row's selection and reports the
 * new selected count. In either mode the item is then passed to onItemClicked.
 */
package com.eltetix.videobox.myfiles.video;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    //项目点击
    final FileListAdapter adapter;
    //项目位置
    final int position;

    ItemClickListener(FileListAdapter adapterA, int positionX) {
        this.adapter = adapterA;
        this.position = positionX;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.listener != null) {
            if (adapter.selectionMode) {
                // isSelected supplies the old state, which setItemSelected then inverts.
                adapter.setItemSelected(position, adapter.isSelected(position));
                adapter.selectionListener.onSelectionChanged(adapter.selectedItems.size(), true);
            }
            adapter.listener.onItemClicked(adapter.getItem(position));
        }
    }
}  // class ItemClickListener
