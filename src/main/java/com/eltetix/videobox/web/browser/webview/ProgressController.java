/*
 * Drives a page-load ProgressBar from two timer-thread tasks, a trickle task and a finish task,
 * which share their counters through this object. The tasks never touch the bar directly; they
 * post message 1113 (set progress) or 1114 (finished), and handleMessage applies these on the main
 * looper. updateProgress is the finishing step: it stops any trickle and then either hides the bar
 * at once or starts the finish task from the bar's current value.
 */
package com.eltetix.videobox.web.browser.webview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public final class ProgressController implements Handler.Callback {
    ProgressBar progressBar;
    public final int trickleLimit = 90;
    int trickleProgress = 0;
    int finishProgress = 0;
    /**
     * The real load progress, which the trickle task blends in at a weight of one tenth.
     */
    public int realProgress = 0;
    TimerTask trickleTask;
    TimerTask finishTask;
    Timer timer = new Timer();
    /**
     * Milliseconds between finish steps: from 40 the task takes 61 runs of 18 ms, about 1.1 s, to
     * reach the finished message.
     */
    int finishPeriod = 18;
    long trickleInterval = 50;
    /**
     * Bound to the main looper so that messages posted from Timer threads update the bar on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper(), this);

    public ProgressController(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 1113: // set progress
                if (this.progressBar != null) {
                    this.progressBar.setProgress(message.arg1);
                    break;
                }
                break;
            case 1114: // finished
                if (!(this.progressBar == null)) {
                    this.progressBar.setVisibility(View.GONE);
                    this.progressBar.setProgress(0);
                    break;
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; the plain Handler
        // created here adds nothing.
        return false;
    }

    public final void updateProgress() {
        cancelTrickleTask();
        if (this.progressBar != null) {
            int progress = this.progressBar.getProgress();
            // A bar that is already full is hidden and reset straight away, with no finishing
            // animation.
            if (progress >= 100) {
                this.progressBar.setVisibility(View.GONE);
                this.progressBar.setProgress(0);
                cancelFinishTask();
                return;
            }
            // Locked together with cancelFinishTask, so the null check and the creation of
            // finishTask cannot interleave with the timer thread clearing it. A second call while
            // a finish task runs does nothing.
            synchronized (this) {
                if (this.finishTask == null && this.timer != null) {
                    this.finishProgress = progress;
                    this.finishTask = new FinishProgressTask(this);
                    this.timer.schedule(this.finishTask, 0, (long) this.finishPeriod);
                }
            }
        }
    }

    final synchronized void cancelFinishTask() {
        if (this.finishTask != null) {
            this.finishTask.cancel();
            this.finishTask = null;
        }
    }

    public final void cancelTrickleTask() {
        if (this.trickleTask != null) {
            this.trickleTask.cancel();
            this.trickleTask = null;
        }
    }
}
