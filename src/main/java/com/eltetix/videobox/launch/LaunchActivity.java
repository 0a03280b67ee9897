/*
 * Splash activity that decides where an app start goes. onCreate handles a relaunch from the icon
 * while the task already exists, and otherwise goes fullscreen and starts the permission check.
 * Once permissions are ready, onLaunchReady runs once, guarded by started, and picks the first
 * matching route. The routes are a parcelled push message, the IP-blocked exit dialog, a VIEW Uri,
 * a clipboard scheme Uri, and a push bundle. If none matches, after 100 ms it shows an optional
 * timed ad and then opens MainActivity. startAfterDelay, countdownTask and updateSkipText share
 * handler, skipButton and countdownSeconds to drive the ad countdown and the final start.
 */
package com.eltetix.videobox.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.eltetix.videobox.R;
import com.eltetix.videobox.app.AppManager;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.config.GlobalConfig;
import com.eltetix.videobox.config.model.IntervalAd;
import com.eltetix.videobox.iplimit.IpLimitManager;
import com.eltetix.videobox.launch.jump.JumpDispatcher;
import com.eltetix.videobox.launch.permission.PermissionHelper;
import com.eltetix.videobox.launch.scheme.VideoBoxSchemeMatcher;
import com.eltetix.videobox.main.MainActivity;
import com.eltetix.videobox.main.StartupReporter;
import com.eltetix.videobox.push.PushNotifier;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.x.common.util.ClipboardUtils;
import com.xl.basic.push.data.PushMessage;

/**
 * 程序的起始Activity。显示闪屏界面，及相应处理逻辑
 *
 */
public class LaunchActivity extends Activity implements PermissionHelper.Callback {

    /**
     * Seconds shown on the skip button. It is decremented right after each display.
     */
    int countdownSeconds;

    /**
     * 权限帮助类
     */
    PermissionHelper permissionHelper = null;

    /**
     * 用于执行启动延时任务
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 标记是否已经走了跳转流程
     */
    private boolean started;

    /**
     * 本次{@link LaunchActivity}的启动类型
     */
    int startType = 1;

    /**
     * Stays null until the ad image has loaded, which is why startAfterDelay checks it before
     * removing the countdown.
     */
    TextView skipButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper(this, this);
        // Defaults to 1. handlePushIntent sets it to 3, and it is reported with ad clicks and
        // decides whether startup type 1 is reported.
        startType = getIntent().getIntExtra("extra_start_up_type", 1);

        //任务栈中已有页面时，从桌面图标再次启动
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            // When the IP is already blocked, this activity stays open under the exit dialog
            // instead of finishing, so the user sees the block rather than the old task.
            if (!IpLimitManager.ipBlocked) {
                //需要处理Uri类型Intent需要特殊处理的业务
                handleBusinessIntent(getIntent());
                // Finishing lets the existing task come forward instead of stacking a second
                // splash.
                finish();
            } else {
                IpLimitManager.showExitDialog(this);
            }
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The result of the permission flow reaches onLaunchReady through the
        // PermissionHelper.Callback this activity implements.
        permissionHelper.checkPermissions(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A bundle whose PushMessage has a non-empty msgId counts as a push launch. The local
     * notification is suppressed, startType becomes 3, all extras are forwarded to MainActivity
     * and the splash finishes. It returns true only in that case, so callers know to stop.
     */
    private boolean handlePushIntent(Intent intent) {
        PushNotifier.InstanceHolder.getInstance();
        PushMessage pushMsg = PushMessage.fromBundle(intent.getExtras());
        if (!TextUtils.isEmpty(pushMsg.msgId)) {
            PushNotifier.InstanceHolder.getInstance().shouldShowNotification = false;
            startType = 3;
            Intent startIntent = new Intent();
            startIntent.setClass(this, MainActivity.class);
            //把推送消息传递到首页
            if (intent.getExtras()!=null){
                startIntent.putExtras(intent.getExtras());
            }
            startActivity(startIntent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Returns null for an empty clipboard or when parsing throws. Any other text becomes a Uri, so
     * the caller must still check the scheme.
     */
    private static Uri getClipboardUri(Context context) {
        String clipText = ClipboardUtils.getClipboardText(context);
        if (!TextUtils.isEmpty(clipText)) {
            Uri uri = null;
            try {
                uri = Uri.parse(clipText);
            } catch (Exception e) {
            }
            return uri;
        }
        return null;
    }


    private Intent buildSchemeIntent(Uri data, Intent intent) {
        JumpDispatcher manager = JumpDispatcher.getInstance();
        return manager.dispatchJumpIntent(this, data, intent);
    }

    /**
     * Used on the relaunch-from-icon path. It forwards a VIEW Uri through JumpDispatcher and then
     * also tries the push route.
     */
    private void handleBusinessIntent(final Intent intent) {
        //VIEW类型且带Uri的Intent，按Uri跳转
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            Intent schemeIntent = buildSchemeIntent(intent.getData(), intent);
            StartupReporter.reportStartup(2);
            startActivity(schemeIntent);
        }
        handlePushIntent(intent);
    }

    /**
     * All pending handler work is cleared first, so a skip or ad click cancels the timed start and
     * MainActivity is opened only once.
     */
    private void startAfterDelay(long delayMs) {
        handler.removeCallbacksAndMessages(null);
        Runnable toStartTask = new Runnable() {
            @Override
            public void run() {
                // ipForbidden is checked again at the moment of leaving, because the network check
                // may have finished while the ad was showing.
                if (ThunderApplication.ipForbidden) {
                    IpLimitManager.showExitDialog(LaunchActivity.this);
                } else {
                    if (skipButton != null) {
                        // Stops the countdown so it does not keep re-posting after the activity
                        // finishes.
                        skipButton.removeCallbacks(countdownTask);
                    }

                    Intent startIntent = new Intent(LaunchActivity.this, MainActivity.class);
                    startActivity(startIntent);
                    finish();
                }
            }
        };
        if (delayMs > 0) {
            handler.postDelayed(toStartTask, delayMs);
        } else {
            // A delay of 0 runs the start at once on the calling thread.
            toStartTask.run();
        }

    }

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            updateSkipText();
        }
    };

    /**
     * Each call shows the current value, decrements it and reschedules itself one second later
     * while the value is still positive. For example, 3 shows 3, 2 and 1 at 0 s, 1 s and 2 s, then
     * stops at 0. An interval under 1000 ms gives 0, which is shown once and not rescheduled.
     */
    final void updateSkipText() {
        skipButton.setText(Html.fromHtml(getString(R.string.launch_btn_skip, countdownSeconds--)));
        if (countdownSeconds <= 0) {
            return;
        }
        skipButton.postDelayed(countdownTask, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionHelper helper = this.permissionHelper;
        // Without permission yet, it checks again on every resume. A result of 0 starts the
        // launch, and the started flag makes repeated resumes harmless.
        if (!helper.isGainPermission) {
            if (helper.checkPermissions(1) == 0 && helper.callback != null) {
                helper.callback.onLaunchReady();
            }
            return;
        }
        if (helper.callback != null) {
            helper.callback.onLaunchReady();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls read it. A launch already started is not
        // redone.
        this.setIntent(intent);
    }

    @Override
    public final void onLaunchReady() {
        // The permission callback and onResume can both arrive, so only the first call routes.
        if (started) {
            return;
        }
        started = true;
        AppManager.getInstance().onResume();
        PushMessage pushMsg = getIntent().getParcelableExtra("extra_push_original_msg");
        boolean isPushFromServer = getIntent().getBooleanExtra("extra_push_is_from_server", false);
        boolean hasMsg = false;
        // A PushMessage passed as a parcelable is forwarded unchanged with its server flag, and no
        // other route is tried.
        if (pushMsg != null) {
            Intent startIntent = new Intent(this, MainActivity.class);
            startIntent.putExtra("extra_push_original_msg", pushMsg);
            startIntent.putExtra("extra_push_is_from_server", isPushFromServer);
            startActivity(startIntent);
            finish();
            hasMsg = true;
        }
        if (!hasMsg) {
            //IP被屏蔽时只弹出退出提示
            if (ThunderApplication.ipForbidden) {
                // Blocked IP: only the exit dialog is shown and the splash stays open.
                IpLimitManager.showExitDialog(LaunchActivity.this);
                return;
            }

            final Intent originIntent = getIntent();

            // A VIEW intent with data is routed through JumpDispatcher and reported as startup
            // type 2.
            if (Intent.ACTION_VIEW.equals(originIntent.getAction()) && originIntent.getData() != null) {
                startActivity(buildSchemeIntent(originIntent.getData(), originIntent));
                finish();
                StartupReporter.reportStartup(2);
                return;
            } else {
                //检查剪切板uri
                boolean canUseClipboard = LaunchGuard.getInstance().claimKey("key_clipboard_scheme_uri");
                // claimKey returns true at most once per process, and only when
                // LaunchGuard.launchMode is 1, so the clipboard is read at most once.
                if (canUseClipboard) {
                    Uri uri = getClipboardUri(this);
                    // Only Uris that VideoBoxSchemeMatcher accepts are opened. The clipboard is
                    // then cleared so the same link does not open again on the next launch.
                    if (uri != null && VideoBoxSchemeMatcher.isVideoBoxScheme(uri)) {
                        Intent intent = new Intent();
                        Intent startIntent = JumpDispatcher.getInstance().dispatchJumpIntent(LaunchActivity.this, uri, intent);
                        startActivity(startIntent);
                        finish();
                        StartupReporter.reportStartup(1);
                        ClipboardUtils.clearClipboard(this);
                        return;
                    }
                }
                //检查推送消息
                if (handlePushIntent(originIntent)) {
                    StartupReporter.reportStartup(3);
                    return;
                }
            }

            // The default start runs after 100 ms and first checks again that the activity is
            // neither destroyed nor finishing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && LaunchActivity.this.isDestroyed()) && !LaunchActivity.this.isFinishing()) {
                        boolean needToShowAd = false;
                        final IntervalAd launchAd = GlobalConfig.getInstance().launchEvent;
                        needToShowAd = launchAd != null;
                        if (needToShowAd) {
                            long t = System.currentTimeMillis();
                            // startDate and endDate are seconds and are scaled to compare with
                            // milliseconds. The ad is skipped if the range is empty or inverted,
                            // if now is outside the open interval, or if intervalMillis is not
                            // positive. For example, with start 100 and end 200, now = 150000 ms
                            // shows the ad, but now = 100000 ms is skipped.
                            boolean shouldSkip = launchAd.startDate >= launchAd.endDate || (t <= launchAd.startDate * 1000L || t >= launchAd.endDate * 1000L) || launchAd.intervalMillis <= 0;
                            needToShowAd = !shouldSkip;
                        }

                        if (needToShowAd && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && LaunchActivity.this.isDestroyed())) {
                            // The layout is set only when the image arrives, so until then the
                            // window has no content view.
                            Glide.with(LaunchActivity.this)
                                    .load(launchAd.imgUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                                            setContentView(R.layout.activity_launch);
                                            ImageView poster = (ImageView) findViewById(R.id.launch_poster);
                                            poster.setImageDrawable(resource);
                                            poster.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // An ad click starts MainActivity at once and opens
                                                    // the ad target on top of it, then reports the click
                                                    // with startType.
                                                    startAfterDelay(0);
                                                    UrlOpener.openByMode(LaunchActivity.this, launchAd.url, "", launchAd.landingType, "launch_page");
                                                    int type = startType;
                                                    StatEvent event = EventBuilder.create("videobox_startup", "startpage_click");
                                                    event.add("type", type);
                                                    event.add("url", launchAd.url);
                                                    event.add("imgurl", launchAd.imgUrl);
                                                    event.add("landtype", launchAd.landingType);
                                                    EventReporter.report(event);
                                                    AppServerReporter.report(event);
                                                }
                                            });
                                            skipButton = (TextView) findViewById(R.id.skip_btn);
                                            // Integer division, so 2500 ms shows a count starting
                                            // at 2.
                                            countdownSeconds = launchAd.intervalMillis / 1000;
                                            updateSkipText();
                                            skipButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    startAfterDelay(0);
                                                    StatEvent event = EventBuilder.create("videobox_startup", "startpage_skip");
                                                    event.add("url", launchAd.url);
                                                    event.add("imgurl", launchAd.imgUrl);
                                                    event.add("landtype", launchAd.landingType);
                                                    EventReporter.report(event);
                                                    AppServerReporter.report(event);
                                                }
                                            });
                                        }
                                    });
                            // The timed start is scheduled as soon as the image is requested, not
                            // when it loads. MainActivity still opens after intervalMillis even if
                            // the image never arrives, and the visible countdown can lag behind.
                            startAfterDelay(launchAd.intervalMillis);
                        } else {
                            startAfterDelay(0);
                        }
                    }

                    // This runs even when the activity was already gone. A start type of 3 from
                    // the launch intent suppresses the type-1 report.
                    if (startType != 3) {
                        StartupReporter.reportStartup(1);
                    }
                }
            }, 100);

        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the splash cannot be left before routing finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //Launch界面不接受返回操作
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
