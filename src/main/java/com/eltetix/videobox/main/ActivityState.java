/*
 * Holds one process-wide flag on a single instance reached through the nested holder; MainActivity
 * clears it in onCreate and sets it after finish.
 */
package com.eltetix.videobox.main;

public final class ActivityState {

    public boolean isFinished;

    private ActivityState() {
    }

    public static final class ActivityStateHolder {
        private static ActivityState sInstance = new ActivityState();

        public static ActivityState getInstance() {
            return sInstance;
        }

    }
}
