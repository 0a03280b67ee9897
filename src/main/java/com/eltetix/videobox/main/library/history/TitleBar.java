/*
 * Wraps the history title bar views found by id under a parent view, gives the package the back
 * and edit buttons, and shows or hides the whole bar at once.
 */
package com.eltetix.videobox.main.library.history;

import android.view.View;
import android.widget.TextView;

import com.eltetix.videobox.R;

/**
 * 自定义的TitleBar
 */
public final class TitleBar {
    // 标题背景
    private View titleBackground;
    View backButton;
    private TextView titleText;
    // 编辑按钮
    TextView editButton;

    TitleBar(View parent) {
        titleBackground = parent.findViewById(R.id.title_bg);
        backButton = parent.findViewById(R.id.title_bar_go_back);
        titleText = parent.findViewById(R.id.bar_title);
        editButton = parent.findViewById(R.id.tv_title_bar_edit);
        // The edit button is made visible at construction; a later setVisibility call can hide it
        // with the rest.
        editButton.setVisibility(View.VISIBLE);
    }

    public final void setVisibility(int visibility) {
        // Each view is checked because findViewById returns null when the layout has no view with
        // that id.
        if (titleBackground != null) {
            titleBackground.setVisibility(visibility);
        }
        if (backButton != null) {
            backButton.setVisibility(visibility);
        }
        if (titleText != null) {
            titleText.setVisibility(visibility);
        }
        if (editButton != null) {
            editButton.setVisibility(visibility);
        }
    }
}
