/*
 * Shows a captured frame in the snapshot preview with a 300 ms fade in from 0.1 alpha, then
 * schedules the panel's hideSnapshotTask to clear it after 5 s; a new snapshot click removes that
 * task first.
 */
package com.cyvolio.vodplayer.basic;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;

final class SnapshotShowTask implements Runnable {
    final SnapshotCallback callback;
    final Bitmap bitmap;

    SnapshotShowTask(SnapshotCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        callback.panel.snapshotImage.setImageBitmap(bitmap);
        callback.panel.snapshotLayout.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(300);
        callback.panel.snapshotImage.startAnimation(animation);
        RecordControlPanel panel = callback.panel;
        panel.playerView.postDelayed(callback.panel.hideSnapshotTask, 5000);
    }
}
