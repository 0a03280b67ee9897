/*
 * Keeps one process-wide instance, created with its PushStorage when SingletonHolder is first
 * used. It writes two records to the "sp_push" preferences: a true flag for each reported token on
 * this device, and when the notification permission dialog was last shown.
 */
package com.xl.basic.push;

import android.text.TextUtils;

import com.eltetix.x.common.app.AppInfo;

/**
 * Manage push share preference
 */
public final class PushPrefsManager {

    /**
     * This field is public and not final, which is why markReported checks it for null before use.
     */
    public PushStorage pushStorage = new PushStorage();

    /**
     * Mark FCM Token reported success
     */
    public final void markReported(String token) {
        if (pushStorage != null) {
            if (!TextUtils.isEmpty(token)) {
                // The key joins the token and the device id. For example, token "abc" on device
                // "d1" gives "abc_d1", so the same token gets a separate flag on each device id.
                String key = token + "_" + AppInfo.getCurrentDeviceId();
                pushStorage.preferences.putBoolean(key, true);
            }
        }
    }

    /**
     * Record the time we showing the notification permission dialog
     */
    public final void recordPermissionDialogTime() {
        // Each call overwrites the earlier time with the current wall-clock milliseconds.
        pushStorage.preferences.putLong("key_notification_permission_dlg_show_time", System.currentTimeMillis());
    }

    private PushPrefsManager() {}

    public static final class SingletonHolder {
        /**
         * This runs when SingletonHolder is first initialized, which builds a PushStorage and
         * needs AppInfo's app context by then.
         */
        private static PushPrefsManager instance = new PushPrefsManager();
        public static PushPrefsManager getInstance() {
            return instance;
        }
    }
}
