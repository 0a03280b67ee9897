/*
 * Lazily holds one system NotificationManager, created when SingletonHolder is first touched; JVM
 * class initialization makes that creation happen once.
 */
package com.xl.basic.push.notify;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.eltetix.x.common.app.AppInfo;

public final class NotifyManager {

    final static class SingletonHolder {

        static NotifyManager instance = new NotifyManager();
    }

    NotificationManager notificationManager;

    private NotifyManager() {
        // API 26 and later use the typed getSystemService overload, while older versions look the
        // service up by name and cast it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = AppInfo.getAppContext().getSystemService(NotificationManager.class);
        } else {
            notificationManager = (NotificationManager) AppInfo.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }
}
