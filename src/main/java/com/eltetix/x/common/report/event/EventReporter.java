package com.eltetix.x.common.report.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.eltetix.app.common.AppGlobals;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.report.AppServerReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sends events to the app server. Events reported before {@link #init()} are held and sent by
 * init; {@link #flush()} sends whatever is still held. Each event object is sent once: many callers
 * hand the same event to {@link AppServerReporter} as well, so the send waits for the caller's turn
 * on the main thread to end and skips an event that AppServerReporter has taken (it stamps
 * "local_report_time").
 */
public final class EventReporter {

    private static final String PREFS_NAME = "event_reporter";
    private static final String KEY_DEVICE_ID = "device_id";

    private static boolean initialized;
    private static final List<StatEvent> pending = new ArrayList<>();
    private static String deviceId;
    private static final Runnable FLUSH = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    private EventReporter() {
    }

    public static void init() {
        synchronized (pending) {
            initialized = true;
        }
        flush();
    }

    public static void report(StatEvent event) {
        if (event == null) {
            return;
        }
        synchronized (pending) {
            if (!pending.contains(event)) {
                pending.add(event);
            }
            if (!initialized) {
                return;
            }
        }
        ThreadPools.postToMain(FLUSH);
    }

    public static void flush() {
        List<StatEvent> events;
        synchronized (pending) {
            if (!initialized || pending.isEmpty()) {
                return;
            }
            events = new ArrayList<>(pending);
            pending.clear();
        }
        for (StatEvent event : events) {
            if (!event.hasParam("local_report_time")) {
                AppServerReporter.report(event);
            }
        }
    }

    /**
     * A random id made once per install and kept in the preferences.
     */
    public static synchronized String getDeviceId(Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            if (context == null) {
                context = AppGlobals.InstanceHolder.instance.application;
            }
            if (context == null) {
                return "";
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_DEVICE_ID, null);
            if (!isValidDeviceId(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_DEVICE_ID, id).apply();
            }
            deviceId = id;
        }
        return deviceId;
    }

    /**
     * Valid means non-empty and not made only of zeros (the placeholder of a missing id).
     */
    public static boolean isValidDeviceId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        for (int i = 0; i < id.length(); i++) {
            if (id.charAt(i) != '0') {
                return true;
            }
        }
        return false;
    }
}
