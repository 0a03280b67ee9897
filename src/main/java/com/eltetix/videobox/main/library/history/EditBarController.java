/*
 * Holds the views of the edit-mode top bar and the bottom delete bar, and shows or hides both bars
 * together. Its package-private fields are left for the activity, which attaches click listeners
 * and updates text and enabled state.
 */
package com.eltetix.videobox.main.library.history;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.eltetix.videobox.R;

public final class EditBarController {
    View cancelButton;
    TextView selectButton;
    TextView selectTipView;
    View deleteContainer;
    View deleteIcon;

    private View topBar;

    private View bottomBar;

    EditBarController(View topBar, View bottomBar) {
        this.topBar = topBar;
        this.bottomBar = bottomBar;
        // The top bar gets a white background at construction, regardless of its layout.
        topBar.setBackgroundColor(ContextCompat.getColor(topBar.getContext(), R.color.white));
        cancelButton = topBar.findViewById(R.id.edit_bar_cancel);
        selectButton = (TextView) topBar.findViewById(R.id.edit_bar_select);
        selectTipView = (TextView) topBar.findViewById(R.id.edit_bar_select_tip);
        deleteContainer = bottomBar.findViewById(R.id.download_center_edit_bottom_delete_container);
        deleteIcon = bottomBar.findViewById(R.id.task_edit_bottom_bar_delete_icon);
    }

    public final void setBarVisibility(int visibility) {
        topBar.setVisibility(visibility);
        bottomBar.setVisibility(visibility);
    }


}
