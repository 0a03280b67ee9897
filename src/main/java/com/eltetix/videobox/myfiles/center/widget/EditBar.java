/*
 * Binds an edit-mode header and a bottom bar to one ActionListener and turns taps into integer
 * action codes. The select button reads allSelected to choose between the select-all and
 * unselect-all codes. updateSelectCount keeps that flag, the button label and the delete control
 * in step with the current selection.
 */
package com.eltetix.videobox.myfiles.center.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.myfiles.listener.ActionListener;

public final class EditBar {
    
    public final View rootView;
    public final View bottomBarView;
    private final TextView selectAllButton;
    private final TextView selectTipView;
    // action codes: 0 delete, 1 cancel edit, 2 select all, 3 unselect all
    public ActionListener listener;
    /**
     * Changed only through setAllSelected; the select button's handler reads it at tap time, not
     * at construction.
     */
    boolean allSelected = false;
    private final View deleteContainer;
    private final ImageView deleteIcon;
    /**
     * Kept as one instance so updateSelectCount can attach it to the delete container and detach
     * it again.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAction(0);
            }
        }
    };
    
    public EditBar(View rootView, View bottomView) {
        this.rootView = rootView;
        bottomBarView = bottomView;
        
        // Delete views come from the bottom bar and the rest from rootView. Each id must exist
        // there, since findViewById returns null for a missing id and the cast or listener setup
        // would then fail.
        deleteContainer = bottomBarView.findViewById(R.id.download_center_edit_bottom_delete_container);
        deleteIcon = (ImageView) bottomBarView.findViewById(R.id.task_edit_bottom_bar_delete_icon);
        
        this.rootView.findViewById(R.id.edit_bar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(1);
                }
            }
        });
        
        selectAllButton = (TextView) this.rootView.findViewById(R.id.edit_bar_select);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(allSelected ? 3 : 2);
                }
            }
        });
        
        selectTipView = (TextView) this.rootView.findViewById(R.id.edit_bar_select_tip);
    }
    
    public final void updateSelectCount(int selectCount, int totalCount) {
        selectTipView.setText(selectTipView.getContext().getString(R.string.edit_select_count_tip, selectCount));
        
        // With zero selected the container loses its listener, so taps do nothing while the icon
        // shows as disabled.
        if (selectCount > 0L) {
            deleteContainer.setOnClickListener(deleteClickListener);
            deleteIcon.setEnabled(true);
        } else {
            deleteContainer.setOnClickListener(null);
            deleteIcon.setEnabled(false);
        }
        
        // Example: 3 of 3 sets the label to unselect-all, so the next tap sends 3. With 0 of 0 the
        // label stays select-all because of the totalCount guard.
        if (totalCount > 0 && selectCount == totalCount) {
            setAllSelected(true);
        } else {
            setAllSelected(false);
        }
    }
    
    public final void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        if (selectAllButton != null) {
            if (allSelected) {
                selectAllButton.setText(R.string.edit_unselect_all);
            } else {
                selectAllButton.setText(R.string.edit_select_all);
            }
        }
    }
}
