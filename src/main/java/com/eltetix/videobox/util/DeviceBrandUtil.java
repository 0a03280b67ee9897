/*
 * Opens this app's system details settings screen and tests the device manufacturer by
 * case-insensitive name.
 */
package com.eltetix.videobox.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public class DeviceBrandUtil {
    private static final String TAG = "k";

    public static void openAppSettings(Context context) {
        try {
            Uri packageURI = Uri.parse("package:com.eltetix.videobox");
            Intent settings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
            // Lollipop and later get the new-document flag, older releases the clear-when-reset
            // flag; setFlags replaces any flags already set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            } else {
                settings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            }
            context.startActivity(settings);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isXiaomi() {
        return !TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
    }

    public static boolean isOppo() {
        return !TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.equalsIgnoreCase("OPPO");
    }
}
