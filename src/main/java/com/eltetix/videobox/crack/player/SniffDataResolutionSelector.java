/*
 * Resolution selector that keys each SniffData by its display name and keeps a reference to the
 * owning CrackPlayer; any other object makes keyOf throw ClassCastException.
 */
package com.eltetix.videobox.crack.player;

import com.eltetix.videobox.web.browser.sniff.SniffData;

final class SniffDataResolutionSelector extends ResolutionSelector {
    final CrackPlayer owner;
    SniffDataResolutionSelector(CrackPlayer owner, String text, boolean includeAdaptive) {
        super(text, includeAdaptive);
        this.owner = owner;
    }

    @Override
    protected final String keyOf(Object object) {
        return ((SniffData) object).getDisplayName();
    }
}
