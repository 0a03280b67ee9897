/*
 * Decides whether the app is in the foreground or background from the resume and stop events its
 * activities send through the lifecycle callbacks, and keeps the result in state. A resume
 * switches to foreground on the very first resume, when the last activity comes back, or from
 * background. A stop counts only when it comes from the last resumed activity, so a previous
 * screen stopping during navigation is ignored. Each switch to foreground runs an IP limit check,
 * reports the last session's use duration from stored timestamps and stores a new start time; each
 * switch to background saves the end time.
 */
package com.eltetix.videobox.app;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.eltetix.videobox.iplimit.IpLimitManager;
import com.eltetix.videobox.main.StartupReporter;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.app.common.util.PreferenceHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class ForegroundTracker {
	private final String TAG = ForegroundTracker.class.getSimpleName();

	/**
	 * Hash code of the most recently resumed activity
	 */
	private int lastActivityHash;

    private Set<WeakReference> listeners = new HashSet<>();
	public static final int EVENT_RESUMED = 0;
	public static final int EVENT_STOPPED = 1;
	public static final int STATE_NONE = 0;
	public static final int STATE_BACKGROUND = 1;
	public static final int STATE_FOREGROUND = 2;
	/**
	 * Starts at STATE_NONE and is changed only by updateState.
	 */
	public int state = STATE_NONE;

	// This singleton shall be created lazily
	private static ForegroundTracker instance;

	private ForegroundTracker() {
	}

	public final boolean isInBackground() {
		return state == STATE_BACKGROUND;
	}

	final void updateState(@NonNull Activity activity, int to) {
		// Locks the class object, the same monitor the synchronized static getInstance uses.
		synchronized (ForegroundTracker.class) {
			switch (to) {
			case EVENT_RESUMED:
				if (STATE_FOREGROUND != state) {
					// 0 means nothing has resumed yet. Example: A resumes (foreground, hash A), B
					// resumes (hash B), then A stops: A's hash no longer matches, so the stop is
					// ignored.
					if (activity.hashCode() == lastActivityHash || 0 == lastActivityHash) {
						// onStateChanged runs before state is set, so code reading the field
						// during it still sees the previous value.
						onStateChanged(STATE_FOREGROUND);
						state = STATE_FOREGROUND;
					} else {
						// Returning from background to a different screen still counts as a switch
						// to foreground.
						if (STATE_BACKGROUND == state) {
							onStateChanged(STATE_FOREGROUND);
							state = STATE_FOREGROUND;
						}
					}
				}
				// Updated on every resume, even while already in foreground, so stops are matched
				// against the newest screen.
				lastActivityHash = activity.hashCode();
				break;
			case EVENT_STOPPED:
				if (activity.hashCode() == lastActivityHash) {
					onStateChanged(STATE_BACKGROUND);
					state = STATE_BACKGROUND;
				}
				break;
			}
		}
	}

	private void onStateChanged(int state) {
        if (state == ForegroundTracker.STATE_FOREGROUND) {
            IpLimitManager.checkIpLimit();

            Context appContext = ThunderApplication.getAppContext();
            long startTime = PreferenceHelper.getMainPreferences(appContext).getLong("foreground_start_time", 0L);
            long endTime = PreferenceHelper.getMainPreferences(appContext).getLong("foreground_end_time", 0L);

            // Stored times are epoch milliseconds. Example: start 1000, end 9500 gives 8500 ms,
            // which is 8 s after integer division; 8 is above 3, so it is reported with start 1
            // and end 9.
            long interval = endTime - startTime;
            // Zero or negative, for example when no end time was saved after the last start; then
            // nothing is reported and nothing is reset.
            if (interval > 0) {
                interval /= 1000;
                if (interval > 3) {
                    StatEvent eventBuilder2 = EventBuilder.create("videobox_use_duration", "app_use_duration");
                    eventBuilder2.put("use_duration", interval);
                    eventBuilder2.put("start_time", startTime / 1000);
                    eventBuilder2.put("end_time", endTime / 1000);
                    EventReporter.report(eventBuilder2);
                    AppServerReporter.report(eventBuilder2);
                }
                // The start and end times are reset only when a positive interval was found.
                PreferenceHelper.getMainPreferences(appContext).putLong("foreground_start_time", 0L);
                PreferenceHelper.getMainPreferences(appContext).putLong("foreground_end_time", 0L);
            }

            // Written last, so it replaces any reset value with the start of the new session.
            PreferenceHelper.getMainPreferences(appContext).putLong(
                    "foreground_start_time", System.currentTimeMillis());
        } else if (state == ForegroundTracker.STATE_BACKGROUND) {
            StartupReporter.saveForegroundEndTime(ThunderApplication.getAppContext());
        }

        for (WeakReference listener : listeners) {
            listener.get();
        }
	}

	/**
	 * Lazily gets the singleton.
	 *
	 * @return Gets the singleton.
	 */
	public static synchronized ForegroundTracker getInstance() {
		// The synchronized method makes concurrent first calls share one instance.
		if (instance == null) {
			instance = new ForegroundTracker();
		}
		return instance;
	}
}
