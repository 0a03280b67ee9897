/*
 * Receives the frame for a snapshot click and posts SnapshotShowTask through the player view, so
 * the preview is updated on the UI thread.
 */
package com.cyvolio.vodplayer.basic;

import android.graphics.Bitmap;

import com.cyvolio.vodplayer.share.VideoScreenshotSaver;

final class SnapshotCallback implements VideoScreenshotSaver.ScreenshotCallback {
    final RecordControlPanel panel;

    SnapshotCallback(RecordControlPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onScreenshot(Bitmap bitmap) {
        panel.postTask(new SnapshotShowTask(this, bitmap));
    }
}
