/*
 * Timer task that finishes the progress bar once a page load ends. On each period it raises the
 * controller's finishProgress by one and posts it as a set-progress message, until the value
 * passes 100; then it cancels itself and posts the finished message. It runs on the Timer thread
 * and only reaches the bar through the controller's main-thread handler.
 */
package com.eltetix.videobox.web.browser.webview;

import java.util.TimerTask;

final class FinishProgressTask extends TimerTask {
    final ProgressController controller;

    FinishProgressTask(ProgressController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        if (controller.progressBar != null) {
            controller.finishProgress = controller.finishProgress + 1;
            // Starting from 95, the first five runs post 96 to 100, and the sixth run reaches 101,
            // cancels the task and asks for the bar to be hidden.
            if (controller.finishProgress <= 100) {
                controller.handler.sendMessage(controller.handler.obtainMessage(1113, controller.finishProgress, 0));
                return;
            }
            controller.cancelFinishTask();
            controller.handler.sendMessage(controller.handler.obtainMessage(1114));
        }
    }
}
