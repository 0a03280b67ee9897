/*
 * Resolution selector that keys each CrackPlayItem by its sniffed video's display name; any other
 * object makes keyOf throw ClassCastException.
 */
package com.eltetix.videobox.crack.player;

final class CrackItemResolutionSelector extends ResolutionSelector {
    final CrackPlayer owner;
    CrackItemResolutionSelector(CrackPlayer owner, String name, boolean select) {
        super(name, select);
        this.owner = owner;
    }

    @Override
    protected final String keyOf(Object object) {
        return ((CrackPlayItem) object).sniffedVideo.getDisplayName();
    }
}
