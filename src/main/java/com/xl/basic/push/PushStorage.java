/*
 * Opens a PreferenceHelper on the "sp_push" store, using the application context read from AppInfo
 * when it is built.
 */
package com.xl.basic.push;

import android.content.Context;

import com.eltetix.x.common.app.AppInfo;
import com.eltetix.app.common.util.PreferenceHelper;

/**
 * Manage share preference operator
 */
public final class PushStorage {
    public PreferenceHelper preferences;

    public PushStorage() {
        final Context context = AppInfo.getAppContext();
        preferences = new PreferenceHelper(context, "sp_push");
    }
}
