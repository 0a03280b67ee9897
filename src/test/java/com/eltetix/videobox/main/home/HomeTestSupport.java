package com.eltetix.videobox.main.home;

import android.app.Application;
import android.os.Looper;

import com.eltetix.app.common.AppGlobals;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.config.GlobalConfigHolder;
import com.eltetix.x.common.net.volley.NetworkClient;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the home and resource screens: the app's context holders, the network queue and the
 * local config (hot sites) as the Application sets them up, the server stand-in, and waiting on the main
 * looper.
 */
public final class HomeTestSupport {
    private HomeTestSupport() {
    }

    public static Application init() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.InstanceHolder.instance.application = app;
        Field f = ThunderApplication.class.getDeclaredField("appContext");
        f.setAccessible(true);
        f.set(null, app);
        NetworkClient.init(app);
        GlobalConfigHolder.getInstance().config.loadLocal();
        return app;
    }

    /** Starts the server stand-in on an ephemeral port and points the app's *.example URLs at it. */
    public static AppServer startServer() {
        AppServer server = AppServer.start(0);
        System.setProperty(AppServer.SETTING, server.address());
        return server;
    }

    public static void stopServer(AppServer server) {
        System.clearProperty(AppServer.SETTING);
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds or 10 s pass. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static Object field(Object target, String name) throws Exception {
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }
}
