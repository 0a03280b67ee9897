/*
 * Callback handed to captureScreenshot on a record click; it holds the panel, and onScreenshot
 * takes no action on the bitmap.
 */
package com.cyvolio.vodplayer.basic;

import android.graphics.Bitmap;

import com.cyvolio.vodplayer.share.VideoScreenshotSaver;

final class RecordCallback implements VideoScreenshotSaver.ScreenshotCallback {
    final RecordControlPanel panel;

    RecordCallback(RecordControlPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onScreenshot(Bitmap bitmap) {
    }
}
