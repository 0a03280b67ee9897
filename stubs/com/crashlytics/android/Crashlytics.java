// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics, not served): keeps keys in memory, logs exceptions locally.
package com.crashlytics.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();

    public static void setString(String key, String value) {
        if (key != null) {
            KEYS.put(key, value == null ? "" : value);
        }
    }

    public static void logException(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
