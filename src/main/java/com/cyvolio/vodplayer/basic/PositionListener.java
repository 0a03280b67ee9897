/*
 * Receives playback position and total duration, both as longs.
 */
package com.cyvolio.vodplayer.basic;

public interface PositionListener {

    void onPositionChanged(long currentPos, long totalDuration);
}
