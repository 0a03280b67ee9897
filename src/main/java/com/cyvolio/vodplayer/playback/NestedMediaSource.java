/*
 * A source that can sit under a parent source. It reports itself cancelled once `finished` is set,
 * and takes its sibling list from the parent.
 */
package com.cyvolio.vodplayer.playback;

import java.util.List;

public abstract class NestedMediaSource extends MediaSource {
    public MediaSource parent;
    public String label;
    public boolean finished = false;

    @Override
    public boolean isCancelled() {
        return finished;
    }

    @Override
    public List<NestedMediaSource> getChildren() {
        if (parent != null) {
            // The list comes from the parent, so every child of the same parent sees the same
            // list; without a parent it is empty.
            return parent.getChildren();
        }
        return super.getChildren();
    }
}
