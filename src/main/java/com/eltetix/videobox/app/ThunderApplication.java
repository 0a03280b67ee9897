/*
 * Application subclass that serves as the process entry point. attachBaseContext installs
 * MultiDex. onCreate stores the application context statically, fills AppGlobals with this app and
 * a foreground-state provider, runs AppManager.init2, and registers activity lifecycle tracking.
 * It also pins the font scale to 1 through getResources, frees Glide memory on system memory
 * signals, unregisters the shared receiver on terminate, and offers exitApp to finish activities
 * and kill the process.
 */
package com.eltetix.videobox.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import com.bumptech.glide.Glide;
import com.startup.hook.StartupHook;
import com.eltetix.videobox.iplimit.IpLimitManager;
import com.eltetix.videobox.util.ServerOverride;
import com.eltetix.app.common.AppGlobals;
import com.eltetix.app.common.util.BroadcastRegistry;

public class ThunderApplication extends Application {

    public static boolean ipForbidden = false;

    /**
     * Null until onCreate assigns it, so getAppContext returns null before then.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Keep
    private AppGlobals mXLCommonModule = AppGlobals.InstanceHolder.instance;

    /**
     * One static tracker used for lifecycle callbacks, getCurrentActivity and exitApp.
     */
    @Keep
    private static ActivityLifecycleTracker sAppLifecycleCallbacks = new ActivityLifecycleTracker();

    @Override
    public void onTerminate() {
        super.onTerminate();
        BroadcastRegistry.ReceiverGroup receiverGroup = BroadcastRegistry.getInstance().receivers;
        Context context = getApplicationContext();
        // The null check and reset make a repeat call a no-op. The receiver is also null if init2
        // never registered it.
        if (receiverGroup.receiver != null) {
            context.unregisterReceiver(receiverGroup.receiver);
            receiverGroup.receiver = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before init2 below, which reads getAppContext for its preferences.
        appContext = getApplicationContext();
        // Reading the field makes the class initialise itself.
        StartupHook startupHook = StartupHook.instance;

        ForegroundStateProvider foregroundStateProvider = new ForegroundStateProvider();
        AppGlobals commonModule = AppGlobals.InstanceHolder.instance;
        commonModule.application = this;
        // AppGlobals is filled in before AppManager.init2 runs.
        commonModule.provider = foregroundStateProvider;
        // Points the app's own server URLs at a local stand-in when videobox.server is set.
        ServerOverride.installGlide(this);
        AppManager.getInstance().init2(this);
        // Lifecycle tracking starts only after init2 has returned.
        registerActivityLifecycleCallbacks(sAppLifecycleCallbacks);
    }

    @Nullable
    public static Activity getCurrentActivity() {
        return ActivityLifecycleTracker.getCurrentActivity();
    }

    // Closes all activities and kills the process.
    public static void exitApp() {
        com.eltetix.videobox.iplimit.IpLimitManager.dismissDialog();
        ActivityLifecycleTracker.finishAll();

        com.eltetix.videobox.iplimit.IpLimitManager.resetState();
        // The process is killed last, after the dialog is dismissed, activities are finished and
        // IP-limit state is reset.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // hack, force reset it back to 1
        if (newConfig.fontScale != 1) {
            // The return value is dropped. The call exists for its side effect, the getResources
            // override writing fontScale 1 back into the resources.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int i) {
        super.onTrimMemory(i);
        // 20 is the platform's TRIM_MEMORY_UI_HIDDEN level. At that level the whole Glide memory
        // cache is cleared, and every level is also passed to trimMemory.
        if (i == 20) {
            Glide.get(this).clearMemory();
        }
        Glide.get(this).trimMemory(i);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, because MultiDex needs the base context, and before
        // onCreate loads other app classes.
        MultiDex.install(this);
    }

    // hack, disable scaling of font
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // Resets any other scale in place. For example, a system scale of 1.3 is rewritten to 1,
        // so text renders at its default size.
        if (configuration.fontScale != 1) {
            configuration.fontScale = 1;
            DisplayMetrics metrics = resources.getDisplayMetrics();
            resources.updateConfiguration(configuration, metrics);
        }
        return resources;
    }
}
