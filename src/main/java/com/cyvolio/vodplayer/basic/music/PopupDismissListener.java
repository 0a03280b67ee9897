/*
 * On guide dismissal, marks the guide as hidden and reports how long it has been since the
 * previous mark in lastRecycleTime, then moves that mark to now.
 */
package com.cyvolio.vodplayer.basic.music;

import android.os.SystemClock;
import android.widget.PopupWindow;

import com.cyvolio.vodplayer.report.PlayReporter;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
    final FavoriteGuideController guide;

    PopupDismissListener(FavoriteGuideController favoriteGuideController) {
        guide = favoriteGuideController;
    }

    @Override
    public final void onDismiss() {
        guide.isGuideShowing = false;
        // Example: mark at 5000, dismissal at 12000 reports 7000 ms and moves the mark to 12000.
        long durationMs = SystemClock.elapsedRealtime() - guide.lastRecycleTime;
        guide.lastRecycleTime = SystemClock.elapsedRealtime();
        PlayReporter.reportGuidanceDismiss("music_recycle", durationMs);
    }
}
