package com.eltetix.videobox.main.home.card;

import android.view.View;

/**
 * Holder without any bound content.
 */
public final class PlaceholderCardHolder extends BaseCardHolder {
    /**
     * Binds nothing beyond the item stored by the base class. The view shows as inflated.
     */
    public PlaceholderCardHolder(View itemView) {
        super(itemView);
    }
}
