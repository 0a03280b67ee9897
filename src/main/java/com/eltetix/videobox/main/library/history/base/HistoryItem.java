/*
 * Base row model for history lists: a recycler view type, a stable id, a checked selection flag,
 * and an edit-mode flag that SelectableAdapter sets on every bind.
 */
package com.eltetix.videobox.main.library.history.base;

public class HistoryItem {

    public boolean checked;

    public long itemId;

    // view type
    public int viewType;

    private boolean editMode = false;

    public HistoryItem(int viewType) {
        this.viewType = viewType;
    }

    public boolean getEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
