/*
 * Keeps page-requested timers and runs them on the main looper. schedule records an entry and
 * posts it with its delay. When the entry runs, it calls its listener and then either posts itself
 * again (when repeating) or removes itself. cancelAll marks every entry cancelled, empties the
 * list and drops all pending posts. The list is copy-on-write so that iteration in cancelAll is
 * not disturbed by entries removing themselves.
 */
package com.eltetix.videobox.web.browser.webview;

import android.os.Handler;
import android.os.Looper;

import com.eltetix.videobox.web.core.jsbridge.JsScript;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TimerRegistry {
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<TimerEntry> timers = new CopyOnWriteArrayList<>();

    public interface TimerListener {
        void onTimerFired(TimerEntry timerEntry);
    }

    /**
     * One timer. registry is set only by schedule, so an entry must go through schedule before its
     * run can reschedule or unschedule it.
     */
    static final class TimerEntry implements Runnable {
        TimerRegistry registry;
        boolean cancelled = false;
        JsScript call;
        private long delayMillis;
        private boolean repeat;
        private TimerListener listener;

        TimerEntry(String id, long delayMillis, boolean repeat, TimerListener listener) {
            this.call = new JsScript(id);
            this.delayMillis = delayMillis;
            this.repeat = repeat;
            this.cancelled = false;
            this.listener = listener;
        }

        @Override
        public final void run() {
            // An entry cancelled while its post was still queued removes itself without firing.
            if (this.cancelled) {
                this.registry.unschedule(this);
                return;
            }
            if (this.listener != null) {
                this.listener.onTimerFired(this);
            }
            // cancelled is checked again because the listener call may have led to cancelAll, and
            // a repeat must not be posted after that.
            if (this.repeat && !this.cancelled) {
                this.registry.schedule(this);
            } else {
                this.registry.unschedule(this);
            }
        }
    }

    final void cancelAll() {
        Iterator<TimerEntry> it = this.timers.iterator();
        while (it.hasNext()) {
            it.next().cancelled = true;
        }
        this.timers.clear();
        // Passing null removes every pending post on this private handler, so only timer entries
        // are affected.
        this.handler.removeCallbacksAndMessages(null);
    }

    final void schedule(TimerEntry entry) {
        if (entry != null) {
            // The contains check keeps a repeating entry listed once when it reschedules itself on
            // each run.
            if (!this.timers.contains(entry)) {
                this.timers.add(entry);
            }
            entry.registry = this;
            this.handler.postDelayed(entry, entry.delayMillis);
        }
    }

    final void unschedule(TimerEntry entry) {
        this.timers.remove(entry);
    }
}
