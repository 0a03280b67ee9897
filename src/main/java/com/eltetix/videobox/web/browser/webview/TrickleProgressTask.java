/*
 * Timer task that moves the bar forward while a page loads. It steps a counter up to 91 and posts,
 * as a set-progress message, a blend that is mostly the counter and partly the real progress.
 */
package com.eltetix.videobox.web.browser.webview;

import android.os.Message;

import java.util.TimerTask;

final class TrickleProgressTask extends TimerTask {
    final ProgressController controller;

    TrickleProgressTask(ProgressController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        if (controller.progressBar != null && controller.trickleProgress <= 90) {
            controller.trickleProgress = controller.trickleProgress + 1;
            Message message = controller.handler.obtainMessage(1113,
                    (int) ((((double) controller.trickleProgress) * 0.9d) + (((double) controller.realProgress) * 0.1d)), 0);
            controller.handler.sendMessage(message);
        }
    }
}
