/*
 * Asks a server whether the device's current IP is blocked and, if it is, shows a dialog that
 * cannot be cancelled and whose only button exits the app. checkIpLimit sends a text request from
 * a pool thread. A response of exactly "ip forbidden" sets ThunderApplication.ipForbidden and
 * posts showForceExitDialog to the main looper for the top activity. The static fields are shared
 * by every caller: curShowActivity stops a second dialog over the same screen, ipBlocked tells the
 * launch screen a dialog has been shown, and forceExitDialog lets dismissDialog close the last
 * one. resetState clears these flags.
 */
package com.eltetix.videobox.iplimit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltetix.videobox.R;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.net.request.TextRequest;
import com.eltetix.x.common.net.volley.NetworkClient;
import com.eltetix.x.commonui.dialog.CommonAlertDialog;

public class IpLimitManager {
    /**
     * Simple class name of the activity the forced dialog was last shown over. Because it compares
     * by name, a new instance of the same activity class also counts as already showing the
     * dialog.
     */
    private static String curShowActivity = null;
    /**
     * Becomes true only after a dialog's show() returns without throwing. LaunchActivity reads it
     * when the app is relaunched from the icon.
     */
    public static boolean ipBlocked = false;
    /**
     * Each successful show overwrites this, so dismissDialog closes only the most recently shown
     * dialog.
     */
    private static Dialog forceExitDialog = null;
    public static final String TAG = "a";

    /**
     * Also clears ThunderApplication.ipForbidden, which the launch screen reads to choose between
     * the exit dialog and a normal start.
     */
    public static void resetState() {
        ipBlocked = false;
        curShowActivity = null;
        ThunderApplication.ipForbidden = false;
    }

    /**
     * 请求服务器，根据返回结果检测当前IP是否被屏蔽
     */
    public static void checkIpLimit() {
        // Request setup runs on a pool thread. The response handler posts to the main looper
        // before touching any UI.
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                TextRequest request = new TextRequest("http://api.ipcheck.example/ip",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // TextUtils.equals accepts null, so a null or any other body
                                // leaves every flag unchanged.
                                if (TextUtils.equals("ip forbidden", response)) {
                                    // The flag is set before posting. A launch screen that checks
                                    // it in onLaunchReady or startAfterDelay is blocked even when
                                    // no activity is on top to show the dialog.
                                    ThunderApplication.ipForbidden = true;
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Activity stackTopActiviy = ThunderApplication.getCurrentActivity();
                                            // With no current activity nothing is shown now; only
                                            // the flag blocks later starts.
                                            if (stackTopActiviy != null) {
                                                showForceExitDialog(stackTopActiviy);
                                            }
                                        }
                                    });
                                }
                            }
                        }, new Response.ErrorListener() {
                    // Failed requests are ignored, so the state from the previous check stays in
                    // place.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

                // Caching is off so every check reaches the server and reflects the IP of the
                // network now in use.
                request.setShouldCache(false);

                NetworkClient.getRequestQueue().add(request);
            }
        });
    }

    /**
     * The dialog is built on context, but the duplicate check uses the top activity from
     * ThunderApplication. For example, if the dialog was shown over MainActivity and a later check
     * runs while MainActivity is still on top, this returns early; if another activity class is on
     * top, a new dialog is shown.
     */
    public static void showForceExitDialog(Context context) {

        Activity currentActivity = ThunderApplication.getCurrentActivity();

        if (curShowActivity != null && currentActivity != null) {
            if (curShowActivity.equals(currentActivity.getClass().getSimpleName())) {
                return;
            }
        }

        // A context that is not an Activity gets no dialog and changes no state.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // isDestroyed exists only from API 17, so older versions check isFinishing alone.
            // Showing a dialog on a dying activity would fail to add its window.
            if (activity.isFinishing() ||
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                return;
            }

            CommonAlertDialog dialog = CommonAlertDialog.create(context);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(context.getResources().getString(R.string.ip_limit_error));
            dialog.setTitle(context.getResources().getString(R.string.ip_limit_title));
            dialog.hideCancelButton();
            dialog.hideNeutralButton();
            // Cancel, neutral, back and outside touches are all disabled, so this confirm button,
            // which exits the app, is the only way to close the dialog.
            dialog.confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ThunderApplication.exitApp();
                }
            };

            // If show() throws, the exception is swallowed before any state is recorded, so a
            // later call can try again.
            try {
                dialog.show();
                forceExitDialog = dialog;

                if (currentActivity != null) {
                    curShowActivity = currentActivity.getClass().getSimpleName();
                }

                ipBlocked = true;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the same exit dialog as showForceExitDialog, but without the duplicate-screen check
     * and without recording curShowActivity. LaunchActivity calls it when it already knows the IP
     * is blocked.
     */
    public static void showExitDialog(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() ||
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                return;
            }

            CommonAlertDialog dialog = CommonAlertDialog.create(context);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(context.getResources().getString(R.string.ip_limit_error));
            dialog.setTitle(context.getResources().getString(R.string.ip_limit_title));
            dialog.hideCancelButton();
            dialog.hideNeutralButton();
            dialog.confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ThunderApplication.exitApp();
                }
            };

            try {
                dialog.show();
                forceExitDialog = dialog;
                ipBlocked = true;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Safe to call repeatedly, because the reference is cleared after the first dismiss.
     */
    public static void dismissDialog() {
        if (forceExitDialog != null) {
            forceExitDialog.dismiss();
            forceExitDialog = null;
        }
    }
}
