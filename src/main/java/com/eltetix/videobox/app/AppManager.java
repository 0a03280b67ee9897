/*
 * Keeps the app-wide startup work in one lazily created singleton, which registers itself with
 * AppGlobals when it is built. init2 does its work once per process, under a synchronized flag. It
 * updates the launch counters in preferences, starts push and networking, and registers one
 * broadcast receiver. It sends crash reporting, database and security-provider setup to a thread
 * pool, then loads the local config. onResume does a one-time start the first time it is called
 * and later refreshes configs at most once per 24 hours. ActivityCheckTask, given a live activity,
 * queues report tasks and a timed HEAD request.
 */
package com.eltetix.videobox.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.iid.FirebaseInstanceId;
import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.datalogic.favorite.FavoriteManager;
import com.eltetix.common.datalogic.favorite.website.WebsiteFavoriteManager;
import com.eltetix.videobox.config.GlobalConfigHolder;
import com.eltetix.videobox.config.base.BaseConfig;
import com.eltetix.videobox.launch.LaunchGuard;
import com.eltetix.videobox.main.PermissionReportTask;
import com.eltetix.videobox.main.PhoneConfigReporter;
import com.eltetix.videobox.main.home.sites.LoadUsualSitesTask;
import com.eltetix.videobox.main.home.sites.UsualSites;
import com.eltetix.videobox.myfiles.download.task.DownloadManager;
import com.eltetix.videobox.myfiles.download.task.LoadTasksTask;
import com.eltetix.videobox.report.ResponseErrorListener;
import com.eltetix.videobox.report.ResponseSuccessListener;
import com.eltetix.videobox.push.PushNotifier;
import com.eltetix.app.common.AppGlobals;
import com.eltetix.x.common.app.AppInfo;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.net.volley.NetworkClient;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.app.common.util.BroadcastRegistry;
import com.eltetix.x.common.util.DeferredInitTask;
import com.eltetix.app.common.util.PreferenceHelper;
import com.eltetix.app.common.util.ReceiverGroup$1;
import com.xl.basic.push.FcmTokenReporter;
import com.xl.basic.push.PushPrefsManager;
import com.xl.share.ShareManager;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class AppManager {

    /**
     * Set on the first init2 call and never cleared, so every later call returns at once.
     */
    private boolean initialized = false;

    /**
     * Becomes true on the first onResume and is never reset here, so later resumes only take the
     * periodic refresh branch.
     */
    public boolean started = false;
    /**
     * Wall-clock time in milliseconds of the last config refresh started from onResume.
     */
    private long lastRunTime;

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, once
     * and thread-safely.
     */
    private static final class InstanceHolder {
        private static AppManager instance = new AppManager();
    }

    private AppManager() {
        AppGlobals commonModule = AppGlobals.InstanceHolder.instance;
        // Publishes this instance to AppGlobals under its own class key.
        commonModule.putExtra(AppManager.class, this);
    }

    public static AppManager getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized void init2(Application application) {
        if (initialized)
            return;
        initialized = true;

        final LaunchGuard launchGuard = LaunchGuard.getInstance();
        // The counters are updated only while the guard is not yet permitted, and the guard is
        // marked permitted at the end, so one launch bumps them at most once.
        if (!launchGuard.permitted) {
            final PreferenceHelper preferenceHelper = PreferenceHelper.getMainPreferences(ThunderApplication.getAppContext());
            final int prefVersionCode = preferenceHelper.getInt("launch_version_code", 0);
            // started is true only when this build's version code is higher than the stored one.
            // For example, stored 1700 and current 1710 gives true, and equal codes give false.
            final int versionCode = AppInfo.versionCode;
            // update started flag
            launchGuard.started = versionCode > prefVersionCode;
            // update launch mode
            if (prefVersionCode != 0 && prefVersionCode <= 1700) {
                // on previous version, pref_count need to start count from 1
                launchGuard.launchMode = preferenceHelper.getInt("launch_pref_count", 1);
            } else {
                // on since 1700 and forward, pref_count start count from 0
                launchGuard.launchMode = preferenceHelper.getInt("launch_pref_count", 0);
            }
            // The counter is bumped after the read. A missing key therefore gives 2 when the
            // stored version is at most 1700 (default 1) and 1 otherwise (default 0). A stored 4
            // becomes 5 and is written back.
            launchGuard.launchMode++;
            preferenceHelper.putInt("launch_pref_count", launchGuard.launchMode);
            // The version code is stored after the comparison, so started is true only on the
            // first launch of a new version code.
            preferenceHelper.putInt("launch_version_code", versionCode);
            launchGuard.permitted = true;
        }

        // init push
        PushNotifier.InstanceHolder.getInstance();

        NetworkClient.init(application);
        BroadcastRegistry.ReceiverGroup receiverGroup = BroadcastRegistry.getInstance().receivers;
        Context applicationContext = application.getApplicationContext();
        // The receiver and filter are kept on the shared ReceiverGroup so
        // ThunderApplication.onTerminate can unregister the same receiver instance.
        receiverGroup.receiver = new ReceiverGroup$1(receiverGroup);
        receiverGroup.filter = new IntentFilter();
        receiverGroup.filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        receiverGroup.filter.addAction("android.intent.action.SCREEN_ON");
        receiverGroup.filter.addAction("android.intent.action.SCREEN_OFF");
        receiverGroup.filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        receiverGroup.filter.addAction("android.intent.action.BATTERY_CHANGED");
        // Registered on the application context, so it lives as long as the process rather than an
        // activity. Because init2 runs once, it is registered once.
        applicationContext.registerReceiver(receiverGroup.receiver, receiverGroup.filter);
        // This setup runs on a pool thread, off the thread that called init2.
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                Context context = ThunderApplication.getAppContext();
                Fabric.Builder builder = new Fabric.Builder(context);
                builder.debuggable(false);
                Fabric.with(builder.kits(new Crashlytics(), new CrashlyticsNdk()).build());
                // Tags crash reports with the package id and channel name.
                Crashlytics.setString("ChannelId", AppInfo.getPackageId(context));
                Crashlytics.setString("ChannelName", AppInfo.getChannelName(context));

                // name of the process this code runs in
                String processName = null;
                // Finds this process's name by matching its pid in the running-process list. It
                // stays null when the context is null, the list is null or empty, or no entry
                // matches.
                Context appContext = ThunderApplication.getAppContext();
                if (appContext != null) {
                    int myPid = android.os.Process.myPid();
                    List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) appContext.getSystemService("activity"))
                            .getRunningAppProcesses();
                    if (runningAppProcesses != null && !runningAppProcesses.isEmpty()) {
                        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                            if (info.pid == myPid) {
                                processName = info.processName;
                                break;
                            }
                        }
                    }
                }
                // Calling equals on the literal makes a null name false. The database is therefore
                // set up only when the lookup finds the process named after the package.
                if ("com.eltetix.videobox".equals(processName)) {
                    GreenDaoDatabase.getInstance().init(ThunderApplication.getAppContext());
                }
                // Both failures are only printed, so the task continues to the favorites load
                // without the provider update.
                try {
                    ProviderInstaller.installIfNeeded(ThunderApplication.getAppContext());
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                WebsiteFavoriteManager.getInstance().load(null);
            }
        });
        // Runs on the calling thread, unlike the pool task above, so the local config is already
        // loaded when init2 returns.
        GlobalConfigHolder.getInstance().config.loadLocal();
        FavoriteManager.getInstance();
    }

    /**
     * The first call does the full start and one config refresh. Each later call refreshes only
     * when more than a day has passed.
     */
    public void onResume() {
        if (!started) {
            started = true;
            lastRunTime = System.currentTimeMillis();
            ThunderApplication.getAppContext();
            ThreadPools.execute(new DeferredInitTask());

            EventReporter.init();
            DownloadManager downloadManager = DownloadManager.DownloadManagerHolder.instance;
            // Task loading is posted to the download manager's own worker handler, and only while
            // it reports not initialized.
            if (!downloadManager.initialized) {
                downloadManager.workerHandler.post(new LoadTasksTask(downloadManager));
            }
            UsualSites usualSites = UsualSites.getInstance();
            if (!usualSites.loaded) {
                // The flag is set before the task is queued, so another caller that sees loaded
                // will not queue a second load while one is running.
                usualSites.loaded = true;
                ThreadPools.execute(new LoadUsualSitesTask(usualSites));
            }
            PushPrefsManager.SingletonHolder.getInstance();
            try {
                // If getToken throws IllegalStateException, the error is only printed and the rest
                // of the start still runs. The token is passed on as returned.
                String token = FirebaseInstanceId.getInstance().getToken();
                new FcmTokenReporter().reportToken(token);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }

            ShareManager.getInstance();
            ShareManager.initApkCopy(ThunderApplication.getAppContext());
            refreshConfigs();
        } else {
            long curTime = System.currentTimeMillis();
            // 24*60*60*1000 = 86,400,000 ms. If the last refresh was at 10:00 and the app resumes
            // at 09:00 the next day (23 h), nothing happens and lastRunTime stays, so the next
            // refresh comes after 10:00. It uses the wall clock, so changing the device time moves
            // the schedule.
            if ((curTime - lastRunTime) > 24 * 60 * 60 * 1000L) {
                refreshConfigs();
                lastRunTime = curTime;
            }
        }
    }

    /**
     * The local config is reloaded synchronously before the remote fetch is queued, so the config
     * holds local data while the fetch runs.
     */
    private static void refreshConfigs() {
        BaseConfig config = GlobalConfigHolder.getInstance().config;
        config.loadLocal();
        ThreadPools.execute(new BaseConfig.FetchTask(config));
    }

    public static final class ActivityCheckTask implements Runnable {
        private final AppManager manager;
        private final Activity activity;

        public ActivityCheckTask(AppManager appManager,
                                 Activity activity) {
            this.manager = appManager;
            this.activity = activity;
        }

        /**
         * Stops if the activity is finishing, or, on API 17 and later where isDestroyed exists, if
         * it is destroyed. On older versions only isFinishing is checked.
         */
        @Override
        public final void run() {
            // check status
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }

            ThreadPools.execute(new PermissionReportTask(activity));

            final Context context = activity.getApplicationContext();
            // The phone config reporter gets the application context rather than the activity.
            ThreadPools.execute(new PhoneConfigReporter(context));

            // times a HEAD request to the CDN
            long startTime = SystemClock.elapsedRealtime();

            // The start time comes from elapsedRealtime, a monotonic clock, so the duration the
            // listeners compute is not affected by clock changes.
            StringRequest req = new StringRequest(Request.Method.HEAD, "https://cdn.example/probe-100KB.png",
                    new ResponseSuccessListener(startTime), new ResponseErrorListener(startTime));
            req.setShouldCache(false);
            // The 10,000 ms timeout with 0 retries means a single attempt. Together with no
            // caching, every probe reaches the network and each failure goes to the error listener
            // once.
            req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            NetworkClient.getRequestQueue().add(req);
        }
    }

}
