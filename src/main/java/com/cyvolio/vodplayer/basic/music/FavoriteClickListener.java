/*
 * Handles a favorite click: it closes any favorite guide popup, then sends the player a bundle
 * carrying extra_from "musicplayer" and an isGuidance flag. The flag is set only when the guide
 * popup was last shown less than 5000 ms earlier, measured on the elapsed-realtime clock that
 * MusicPanel stamps into lastRecycleTime when the guide appears.
 */
package com.cyvolio.vodplayer.basic.music;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

final class FavoriteClickListener implements View.OnClickListener {

    final MusicPanel panel;

    FavoriteClickListener(final MusicPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        if (panel.player == null) {
            return;
        }

        if (panel.favoriteGuide != null) {
            panel.favoriteGuide.dismissGuide();
        }
        Bundle args = new Bundle();
        args.putString("extra_from", "musicplayer");
        FavoriteGuideController controller = panel.favoriteGuide;
        // A click within 5 seconds of the guide being shown counts as coming from the guide
        boolean isGuide = false;
        // -1 is treated as no recorded showing. For example, a guide shown at 10000 and clicked at
        // 13000 gives diff 3000, so isGuidance is true; a negative diff is rejected.
        if (controller.lastRecycleTime != -1) {
            long select = SystemClock.elapsedRealtime();
            long diff = select - controller.lastRecycleTime;
            if (diff >= 0 && diff < 5000) {
                isGuide = true;
            }
        }
        args.putBoolean("isGuidance", isGuide);

        panel.player.sendBundleCommand(args);
    }

}
