package com.eltetix.videobox.settings;

import android.app.Application;
import android.os.Looper;


import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the application that the manifest names, as the app started it, and waiting on the main looper. */
public final class TestEnv {
    private TestEnv() {
    }

    public static Application init() throws Exception {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds or 20 s pass. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
