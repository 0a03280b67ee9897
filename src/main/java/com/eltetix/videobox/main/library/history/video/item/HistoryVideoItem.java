/*
 * List item for one play-history record in the video tab, created with view type 101, which
 * HistoryVideoDataSource.deleteItems checks before casting.
 */
package com.eltetix.videobox.main.library.history.video.item;

import com.eltetix.common.database.model.PlayHistoryRecord;
import com.eltetix.videobox.main.library.history.base.HistoryItem;

public final class HistoryVideoItem extends HistoryItem {
    public boolean playable;
    public PlayHistoryRecord record;
    /**
     * selected doubles as the edit-mode flag; the view holder shows the checkbox only while it is
     * true.
     */
    public boolean selected;
    public String videoId;

    public HistoryVideoItem() {
        super(101);
    }

    @Override
    public final void setEditMode(boolean edit) {
        this.selected = edit;
    }

    @Override
    public final boolean getEditMode() {
        return this.selected;
    }
}
