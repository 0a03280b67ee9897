/*
 * Static queries about the app and device: manifest meta-data, telephony device id, Wi-Fi MAC
 * address, total memory and CPU description from /proc files. There are also helpers that hide the
 * soft keyboard and tell whether an Activity is finishing or destroyed. The id and address getters
 * return an empty string rather than null when the context, service or value is missing or the
 * call throws. The /proc readers catch IOException and return whatever was gathered, 0 or an empty
 * string if nothing was.
 */
package com.eltetix.app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class DeviceUtils {
    /**
     * Null when the name lookup fails or the manifest declares no meta-data.
     */
    public static Bundle getMetaData(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaData;
    }

    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        String deviceId = "";
        try {
            // getDeviceId can throw, for instance without the phone-state permission; any
            // exception gives an empty string.
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            return "";
        }
        try {
            // Turns a null id into an empty string.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "";
            }
        } catch (Exception e2) {
        }
        return deviceId;
    }

    public static String getMacAddress(Context context) {
        if (context == null) {
            return "";
        }
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return "";
        }
        String result = "";
        try {
            WifiInfo info = wm.getConnectionInfo();
            if (info != null) {
                result = info.getMacAddress();
                if (TextUtils.isEmpty(result)) {
                    result = "";
                } else {
                    // Trims surrounding whitespace from the address reported by the connection
                    // info.
                    result = result.trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void hideSoftInput(Context context, IBinder windowToken) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * A null context counts as destroyed; a context that is not an Activity counts as alive, since
     * it has no lifecycle to inspect here.
     */
    public static boolean isActivityDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return true;
        }
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return false;
        }
        return true;
    }

    public static long getTotalMemory() {
        long totalMemorySize = 0;
        BufferedReader localBufferedReader = null;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            localBufferedReader = new BufferedReader(localFileReader, 8192);
            String meminfo = localBufferedReader.readLine();
            String[] array = meminfo.split("\\s+");
            // The first meminfo line holds the total in kB, so a line "MemTotal:  2048000 kB"
            // splits into ["MemTotal:", "2048000", "kB"] and yields 2048000 * 1024 bytes.
            totalMemorySize = Long.valueOf(array[1]) * 1024L;
            localBufferedReader.close();
        } catch (IOException e) {
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return totalMemorySize;
    }

    public static String getCpuInfo() {
        String[] info = new String[]{"", ""};
        BufferedReader localBufferedReader = null;
        try {
            FileReader localFileReader = new FileReader("/proc/cpuinfo");
            localBufferedReader = new BufferedReader(localFileReader, 8192);
            String load = localBufferedReader.readLine();
            String[] array = load.split("\\s+");
            // Joins every token from the third onward with a trailing space, so "Processor : ARMv7
            // rev 4" becomes "ARMv7 rev 4 ".
            for (int i = 2; i < array.length; i++) {
                info[0] = info[0] + array[i] + " ";
            }
            load = localBufferedReader.readLine();
            array = load.split("\\s+");
            info[1] = info[1] + array[2];
            localBufferedReader.close();
        } catch (IOException e) {
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return info[0];
    }
}
