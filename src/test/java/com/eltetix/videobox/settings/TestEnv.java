package com.eltetix.videobox.settings;

import android.app.Application;
import android.os.Looper;

import com.eltetix.app.common.AppGlobals;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.x.common.net.volley.NetworkClient;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the app's context holders pointed at the test application, and waiting on the main looper. */
public final class TestEnv {
    private TestEnv() {
    }

    public static Application init() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.InstanceHolder.instance.application = app;
        NetworkClient.init(app);
        Field f = ThunderApplication.class.getDeclaredField("appContext");
        f.setAccessible(true);
        f.set(null, app);
        return app;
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
