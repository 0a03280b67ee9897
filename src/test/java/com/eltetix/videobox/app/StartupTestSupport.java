package com.eltetix.videobox.app;

import org.robolectric.shadows.ShadowPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.eltetix.videobox.config.GlobalConfig;
import com.eltetix.videobox.config.base.BaseConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import server.AppServer;

import static org.robolectric.Shadows.shadowOf;

/** Test support for the start path: the server stand-in, waiting on the main looper, started activities. */
public final class StartupTestSupport {

    private StartupTestSupport() {
    }

    /** Starts the stand-in on a free port and points the app at it (set before the Application starts). */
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

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Installs an app with one activity that takes ACTION_SEND of the given type, as a share target. */
    public static void installShareTarget(String pkg, String type) throws IntentFilter.MalformedMimeTypeException {
        ShadowPackageManager spm = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        spm.installPackage(info);
        ComponentName cn = new ComponentName(pkg, pkg + ".ShareActivity");
        spm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        spm.addIntentFilterForActivity(cn, filter);
    }

    /** Runs the main looper (and its clock) until the condition holds or 20 s pass. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Fetches the global config from the server as refreshConfigs does, and waits for it. */
    public static void fetchConfig() throws Exception {
        GlobalConfig.getInstance().launchEvent = null;
        new BaseConfig.FetchTask(GlobalConfig.getInstance()).run();
        if (!await(() -> GlobalConfig.getInstance().launchEvent != null)) {
            throw new AssertionError("config not fetched");
        }
    }

    /** The next activity the app started (system permission requests skipped), or null. */
    public static Intent nextStarted() {
        Intent next;
        do {
            next = shadowOf(app()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null && next.getPackage() != null
                && !next.getPackage().equals(app().getPackageName()));
        return next;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> build(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent);
    }
}
