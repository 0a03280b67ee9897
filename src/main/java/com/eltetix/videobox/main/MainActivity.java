/*
 * Hosts the bottom-navigation shell. Tab fragments are switched through BottomNavLayout and one
 * FragmentCache, and launch and push intents are routed to a tab or to PushNotifier. onCreate also
 * runs startup work: reports, a time-windowed home pendant, a notification-permission prompt and a
 * one-time privacy dialog. The activity observes SettingsObservable to toggle the red dot on the
 * "me" tab and unregisters in onDestroy. The back key first returns to the home tab, then needs a
 * second press within two seconds to finish, which marks ActivityState as finished.
 */
package com.eltetix.videobox.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.eltetix.videobox.R;
import com.eltetix.videobox.app.AppManager;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.config.GlobalConfig;
import com.eltetix.videobox.config.GlobalConfigHolder;
import com.eltetix.videobox.config.model.BlacklistConfig;
import com.eltetix.videobox.config.model.HomeOpConfig;
import com.eltetix.videobox.main.bottomnav.BottomNavLayout;
import com.eltetix.videobox.main.bottomnav.NavItemView;
import com.eltetix.videobox.main.home.videoplayer.EmbeddedPlayerManager;
import com.eltetix.videobox.main.page.LazyFragment;
import com.eltetix.videobox.main.view.PendantTarget;
import com.eltetix.videobox.push.NotificationPermissionHelper;
import com.eltetix.videobox.push.PushNotifier;
import com.eltetix.videobox.settings.SettingsObservable;
import com.eltetix.videobox.settings.SettingsTracker;
import com.eltetix.videobox.settings.PolicyLinkClickListener;
import com.eltetix.videobox.settings.PrivacyPolicyDialogListener;
import com.eltetix.videobox.settings.TermsLinkClickListener;
import com.eltetix.videobox.settings.TextLinks;
import com.eltetix.videobox.settings.cachecleaner.CacheLimitManager;
import com.eltetix.videobox.settings.toggle.SettingsToggles;
import com.eltetix.app.common.AppGlobals;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.app.common.util.DeviceUtils;
import com.eltetix.x.common.platform.NotificationUtils;
import com.eltetix.app.common.util.PreferenceHelper;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.x.common.util.TimeUtils;
import com.eltetix.x.commonui.dialog.CommonAlertDialog;
import com.eltetix.x.commonui.widget.ToastUtil;
import com.xl.basic.push.PushPrefsManager;
import com.xl.basic.push.PushStorage;
import com.xl.basic.push.data.PushMessage;
import com.cyvolio.vodplayer.mini.MiniPlayerManager;

import java.util.Observable;
import java.util.Observer;

public class MainActivity extends FragmentActivity implements
        BottomNavLayout.OnNavClickListener, Observer {

    private BottomNavLayout bottomNavLayout;

    /**
     * One cache per activity instance, handed to every selectTab call made by switchFragment.
     */
    private FragmentCache fragmentCache = new FragmentCache();

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * on home always shows it.
     */
    private long lastBackPressTime = 0L;

    /**
     * Kept in sync by switchFragment, and read by onNavClick to tell a re-tap from a real change.
     */
    private String currentNavTag = "home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Reset here because finish sets it to true; a fresh MainActivity starts as not finished.
        ActivityState.ActivityStateHolder.getInstance().isFinished = false;

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        bottomNavLayout = (BottomNavLayout) findViewById(R.id.bottom_nav_container);
        bottomNavLayout.setOnNavClickListener(this);

        // In onCreate, the intent's tab is selected and the push is handled, both unconditionally;
        // in onNewIntent, a handled push skips tab selection.
        handleIntent(getIntent());

        if (!AppManager.getInstance().started) {
            AppManager.getInstance().onResume();
        }

        handlePushIntent(getIntent());

        StatEvent event = EventBuilder.create("videobox_homepage", "main_page_show");
        EventReporter.report(event);
        AppServerReporter.report(event);

        AppManager appManager = AppManager.getInstance();
        BlacklistConfig blacklistConfig = GlobalConfigHolder.getInstance().config.extra;
        ThreadPools.execute(new BlacklistConfig.LoadTask(blacklistConfig));
        // After 5000 ms on the main looper, AppManager.ActivityCheckTask runs with this activity.
        new Handler(Looper.getMainLooper()).postDelayed(new AppManager.ActivityCheckTask(appManager, this), 5000L);

        HomeOpConfig config = GlobalConfig.getInstance().homePendant;
        if (config != null) {
            long now;
            // the pendant is only valid inside its [startTime, endTime] window, given in seconds
            boolean isOutOfDate = !(config.startDate < config.endDate
                    && (now = System.currentTimeMillis()) > config.startDate * 1000L
                    && now < config.endDate * 1000L);
            // Example: startDate 100 and endDate 200 (seconds) make the pendant valid only for now
            // strictly between 100000 and 200000 ms; a start not before the end always counts as
            // out of date. An empty image URL also skips the pendant.
            if (!isOutOfDate && !TextUtils.isEmpty(config.imgUrl)) {
                boolean toShow = false;
                // Frequency 1 allows one show per calendar day, looked up per config id; any other
                // frequency shows it on every launch. This method only reads the last show time.
                if (config.frequency == 1) {
                    long currentTime = System.currentTimeMillis();
                    long lastTime = PreferenceHelper.getMainPreferences(ThunderApplication.getAppContext())
                            .getLong("home_op_img_last_show_time" + config.id, 0L);
                    if (!TimeUtils.isSameDay(currentTime, lastTime)) {
                        toShow = true;
                    }
                } else {
                    toShow = true;
                }
                if (toShow) {
                    // Glide loads the image into PendantTarget, which also receives the config;
                    // what is shown after loading is left to that target.
                    Glide.with((Activity) this)
                            .load(config.imgUrl)
                            .into(new PendantTarget(this, config));
                }
            }
        }

        // Registered here and removed in onDestroy; update() reacts only to SettingsToggles
        // arguments.
        SettingsObservable.getInstance().addObserver(this);

        // Registered as a lifecycle observer, so the embedded player manager receives this
        // activity's lifecycle events.
        EmbeddedPlayerManager manager = EmbeddedPlayerManager.getInstance();
        if (this instanceof FragmentActivity) {
            ((FragmentActivity) this).getLifecycle().addObserver(manager);
        }

        NotificationPermissionHelper helper = new NotificationPermissionHelper();
        boolean isNotificationEnabled = NotificationUtils.areNotificationsEnabled(this);
        // The prompt needs notifications to be off and more than 6 days since the stored show
        // time, e.g. 7 days passes and 6 days does not.
        if (!isNotificationEnabled) {
            PushStorage pushStorage = PushPrefsManager.SingletonHolder.getInstance().pushStorage;
            if (TimeUtils.getDaysBetween(System.currentTimeMillis(),
                    pushStorage.preferences.getLong("key_notification_permission_dlg_show_time", 0L)) > 6L) {
                CommonAlertDialog dialog = new CommonAlertDialog(this);
                dialog.setCancelText(R.string.dialog_button_text_cancel);
                dialog.setConfirmText(R.string.dialog_button_text_confirm);
                dialog.setTitle(R.string.permission_notification_dlg_title);
                dialog.setMessage(R.string.permission_notification_dlg_content);
                // Not cancelable, so the user must choose cancel or confirm.
                dialog.setCancelable(false);
                dialog.setCancelListener(new NotificationPermissionHelper.CancelListener(helper));
                dialog.confirmListener = new NotificationPermissionHelper.ConfirmListener(helper, this);
                dialog.show();

                StatEvent eventNotificationAuth = EventBuilder.create(
                        "videobox_setting",
                        "notification_authority_show");
                SettingsTracker.sendEvent(eventNotificationAuth);
                // Records the show time, which restarts the 6-day window.
                PushPrefsManager.SingletonHolder.getInstance().recordPermissionDialogTime();
            }
        }
        // The same record is made when notifications are already on, so the window is also
        // measured from launches where no prompt was needed.
        if (isNotificationEnabled) {
            PushPrefsManager.SingletonHolder.getInstance().recordPermissionDialogTime();
        }

        // The privacy dialog is built in a later main-thread run and first checks that the
        // activity has not been destroyed meanwhile.
        ThreadPools.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                boolean showPrivacyPopup = PreferenceHelper.getMainPreferences(AppGlobals.InstanceHolder.instance.application)
                        .getInt("show_privacy_flag", 0) == 0;
                if (showPrivacyPopup) {
                    if (MainActivity.this == null || DeviceUtils.isActivityDestroyed(MainActivity.this)) {
                        return;
                    }
                    CommonAlertDialog dialog = CommonAlertDialog.create(MainActivity.this);
                    dialog.setCancelable(false); // prevent cancel dialog
                    dialog.setTitle(R.string.privacy_title);
                    dialog.setConfirmText(R.string.privacy_button_ok);
                    dialog.confirmListener = new PrivacyPolicyDialogListener();

                    String content = MainActivity.this.getString(R.string.privacy_content);
                    SpannableStringBuilder ssb = new SpannableStringBuilder(content);
                    String keyWord = MainActivity.this.getString(R.string.privacy_word_user_licence);
                    // Each keyword is searched for in the plain content, and only its first
                    // occurrence in ssb becomes a clickable link; a keyword not found leaves the
                    // text unlinked.
                    int tmpInd = content.indexOf(keyWord);
                    if (tmpInd != -1) {
                        TextLinks.linkify(MainActivity.this, ssb, tmpInd, tmpInd + keyWord.length(),
                                new TermsLinkClickListener());
                    }
                    keyWord = MainActivity.this.getString(R.string.privacy_word_policy);
                    tmpInd = content.indexOf(keyWord);
                    if (tmpInd != -1) {
                        TextLinks.linkify(MainActivity.this, ssb, tmpInd, tmpInd + keyWord.length(),
                                new PolicyLinkClickListener());
                    }
                    dialog.setLinkedMessage(ssb);

                    dialog.show();
                    // Written right after show(), before any button is pressed, so leaving with
                    // the dialog open still counts as shown.
                    PreferenceHelper.getMainPreferences(AppGlobals.InstanceHolder.instance.application).putInt(
                            "show_privacy_flag", 1);

                    StatEvent reportEvent = EventBuilder.create(
                            "videobox_startup",
                            "privacy_policy_popup"
                    );
                    EventReporter.report(reportEvent);
                    AppServerReporter.report(reportEvent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A handled push returns here, so the nav tag in that intent is not applied.
        if (handlePushIntent(intent)) {
            return;
        }
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A missing or empty key_nav_tag falls back to "home".
        currentNavTag = intent.getStringExtra("key_nav_tag");
        if (TextUtils.isEmpty(currentNavTag)) {
            currentNavTag = "home";
        }
        // A MainTabFragment returned for the selected tab is reset to its first inner tab on every
        // handled intent.
        Fragment fragment = switchFragment(currentNavTag);
        if (fragment != null && fragment instanceof MainTabFragment) {
            ((MainTabFragment) fragment).selectTab(0);
        }
    }

    @Override
    public final void onNavClick(NavItemView navItemView) {
        String navTag = navItemView.getNavTag();

        // Computed before switchFragment overwrites currentNavTag; re-tapping the current tab
        // passes false to onUserVisibleChanged.
        boolean hasChanged = !TextUtils.equals(currentNavTag, navTag);

        Fragment fragment = switchFragment(navTag);
        if (fragment instanceof LazyFragment) {
            LazyFragment lazyFragment = (LazyFragment) fragment;
            lazyFragment.onUserVisibleChanged(hasChanged);
        }

        // Tags other than home and me report an empty event id.
        String eid = "";
        if (TextUtils.equals(navTag, "home")) {
            eid = "bottomtab_home_click";
        } else if (TextUtils.equals(navTag, "me")) {
            eid = "bottomtab_me_click";
        }
        StatEvent reportEvent = EventBuilder.create(
                "videobox_bottomtab_click",
                eid);
        EventReporter.report(reportEvent);
        AppServerReporter.report(reportEvent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Cache trimming runs each time the window regains focus, with a null argument.
            CacheLimitManager.Singleton.getInstance().trimCache(null);
        }
    }

    @Override
    protected void onDestroy() {
        // The push listener and settings observer are cleared before super.onDestroy, so neither
        // holds or calls into this destroyed activity.
        PushNotifier.InstanceHolder.getInstance().pushListener = null;
        SettingsObservable.getInstance().deleteObserver(this);

        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        ActivityState.ActivityStateHolder.getInstance().isFinished = true;
    }

    /**
     * currentNavTag takes the requested tag even when selectTab returns null.
     */
    private Fragment switchFragment(String tag) {
        LazyFragment fragment = bottomNavLayout.selectTab(getSupportFragmentManager(),
                tag, fragmentCache);
        currentNavTag = tag;
        return fragment;
    }

    /*
     * onBackPress
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on a non-home tab switches to home and consumes the key. On home, a press more than
        // 2000 ms after the last toast shows the toast and restarts the window. A press within it,
        // e.g. 1500 ms later, cancels the toast, clears Glide's memory cache, pauses the mini
        // player, stores the foreground end time and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean switchedNavTab = false;
            if (!TextUtils.equals(bottomNavLayout.getCheckedItemTag(),
                    "home")) {
                switchFragment("home");
                switchedNavTab = true;
            }
            if (switchedNavTab) {
                return true;
            }
            boolean showToast = false;
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastBackPressTime) > 2000) {
                lastBackPressTime = currentTime;
                ToastUtil.showResId(ThunderApplication.getAppContext(),
                        R.string.main_tap_again_exit_app);
                showToast = true;
            } else {
                ToastUtil.cancelToast();
            }
            if (showToast) {
                return true;
            }

            Glide.get(this).clearMemory();
            MiniPlayerManager.getInstance().pause();
            StartupReporter.saveForegroundEndTime(this);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void update(Observable o, Object arg) {
        // The "me" dot is visible when any of the upgrade, share or feedback toggles is enabled
        // and hidden otherwise; other observable arguments are ignored.
        if (arg instanceof SettingsToggles) {
            SettingsToggles settingsToggles = (SettingsToggles) arg;
            // show main page settings red point
            bottomNavLayout.navState.navItems.get("me").setRedDotVisibility(
                    (settingsToggles.isEnabled("upgrade")
                            || settingsToggles.isEnabled("share")
                            || settingsToggles.isEnabled("feedback")
                    ) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Always targets the home tab through the same key_nav_tag extra that handleIntent reads.
     */
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("key_nav_tag", "home");
        context.startActivity(intent);
    }

    /**
     * A message whose own extras carry a msgId is used directly, with isFromServer false.
     * Otherwise, the forwarded message and its server flag are used. pushMsgSuppressed becomes
     * true once a message is found, and while it stays true later intents return false here. The
     * method returns true only when a message was found.
     */
    private boolean handlePushIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        if (PushNotifier.InstanceHolder.getInstance().pushMsgSuppressed) {
            return false;
        }

        PushMessage fromLocal = PushMessage.fromBundle(intent.getExtras());
        boolean isFromServer;
        PushMessage pushMessage;
        if (TextUtils.isEmpty(fromLocal.msgId)) {
            // fall back to the message that LaunchActivity forwarded in this intent
            pushMessage = intent.getParcelableExtra("extra_push_original_msg");
            isFromServer = intent.getBooleanExtra("extra_push_is_from_server", false);
            PushNotifier.InstanceHolder.getInstance().pushMsgSuppressed = pushMessage != null;
        } else {
            isFromServer = false;
            pushMessage = fromLocal;
            PushNotifier.InstanceHolder.getInstance().pushMsgSuppressed = true;
        }
        PushNotifier.InstanceHolder.getInstance();
        PushNotifier.handleClick(this, pushMessage, isFromServer);
        return pushMessage != null;
    }

}
