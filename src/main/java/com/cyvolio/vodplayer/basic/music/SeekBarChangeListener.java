/*
 * Drives seeking from the seek bar: while the user drags, isSeeking stops player updates from
 * moving the thumb, and only touch changes update the time text. On release it sends command 9
 * with the chosen progress.
 */
package com.cyvolio.vodplayer.basic.music;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final MusicPlayerView owner;

    SeekBarChangeListener(MusicPlayerView musicPlayerView) {
        owner = musicPlayerView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Progress set by updateProgress is ignored here, because that method already updates the
        // time text.
        if (fromTouch && owner.controls != null) {
            owner.controls.setPlayTime(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        owner.isSeeking = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        owner.isSeeking = false;
        if (owner.playerActionSender != null) {
            // Example: released at progress 60000 sends onActionWithArgs(9, 60000, null).
            owner.playerActionSender.onActionWithArgs(
                    9, seekBar.getProgress(), null);
        }
    }
}
