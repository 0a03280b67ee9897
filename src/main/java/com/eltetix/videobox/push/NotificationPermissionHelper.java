package com.eltetix.videobox.push;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.eltetix.videobox.settings.SettingsTracker;

/**
 * Backs MainActivity's notification-permission dialog: confirm opens the system notification
 * settings of this app, cancel only closes the dialog. Both report the choice.
 */
public final class NotificationPermissionHelper {

    /**
     * Opens the app's notification settings page; before O it falls back to the app details page.
     */
    final void openNotificationSettings(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * The dialog's cancel button.
     */
    public static final class CancelListener implements DialogInterface.OnClickListener {
        final NotificationPermissionHelper helper;

        public CancelListener(NotificationPermissionHelper helper) {
            this.helper = helper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            SettingsTracker.trackNotificationAuthority(false);
        }
    }

    /**
     * The dialog's confirm button.
     */
    public static final class ConfirmListener implements DialogInterface.OnClickListener {
        final NotificationPermissionHelper helper;
        final Activity activity;

        public ConfirmListener(NotificationPermissionHelper helper, Activity activity) {
            this.helper = helper;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            helper.openNotificationSettings(activity);
            SettingsTracker.trackNotificationAuthority(true);
        }
    }
}
