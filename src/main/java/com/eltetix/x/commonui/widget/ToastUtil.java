/*
 * Static toast helpers that send every message through showSafely, which skips destroyed
 * Activities, and then through one shared Toast kept in ToastHolder. The holder drops a repeat of
 * the same text within 2000 ms. The no-network message also has its own 10-second throttle. Each
 * shown toast gets a freshly inflated custom view and is placed at the bottom with a fixed offset.
 */
package com.eltetix.x.commonui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetix.app.common.util.DensityUtils;
import com.eltetix.app.common.util.DeviceUtils;
import com.eltetix.app.common.R;

/**
 * toast工具类
 */
public final class ToastUtil {

    /**
     * Only showNoNetwork reads or writes this state.
     */
    private final static ThrottleState throttle = new ThrottleState();

    /**
     * 使用资源显示吐司
     *
     * @param resId 资源id
     */
    public static void showResId(Context context, int resId) {
        showSafely(context, context.getResources().getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * 显示文字吐司
     *
     * @param text 文字内容
     */
    public static void showText(Context context, String text) {
        showSafely(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Activity 已销毁时不显示
     *
     * @param context 当前上下文
     */
    private static void showSafely(Context context, String text, int duration) {
        // Only Activity contexts are checked; an application or service context is never filtered.
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            if (DeviceUtils.isActivityDestroyed(activity)) {
                return;
            }
        }
        ToastHolder.showToast(context, text, duration);
    }

    public static void showTextWithDuration(Context context, String text, int duration) {
        showSafely(context, text, duration);
    }

    /**
     * 显示网络错误
     */
    public static void showNoNetwork(Context context) {
        ThrottleState state = throttle;
        // Example: a toast shown at 0 ms sets active; a call at 9000 ms returns, and one at 10001
        // ms shows again. The timestamp is recorded even when showSafely skipped a destroyed
        // Activity, so that case also starts the 10-second window.
        if (state.active && System.currentTimeMillis() - state.timestamp <= 10 * 1000L) {
            return;
        }
        showSafely(context, context.getResources().getString(R.string.commonui_no_network_toast), Toast.LENGTH_SHORT);
        state.active = true;
        state.timestamp = System.currentTimeMillis();
    }


    public static void cancelToast() {
        ToastHolder.cancel();
    }

    private static final class ThrottleState {
        boolean active = false;
        long timestamp = 0;
    }

    private final static class ToastHolder {

        /**
         * One Toast is reused for all messages. It is created from the application context, so it
         * does not keep an Activity.
         */
        private static Toast toast;
        private static long lastShownTime;
        private static String lastText = "";

        static void showToast(Context context, String text, int duration) {
            if (context == null) {
                return;
            }

            long curShownTime = System.currentTimeMillis();
            if (text != null) {
                // A message shows when its text differs from the last one, the clock has gone
                // backwards, or more than 2000 ms have passed. Example: the same text at 0 ms and
                // 1500 ms shows once, and at 2100 ms it shows again. Null text is ignored.
                if (!text.equals(lastText)
                        //时间逆流
                        || (curShownTime < lastShownTime)
                        //时间间隔2000ms以上（Toast显示完就可以再显示了）
                        || curShownTime - lastShownTime > 2000) {
                    lastText = text;
                    lastShownTime = curShownTime;

                    if (toast == null) {
                        toast = new Toast(context.getApplicationContext());
                    }
                    LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
                    // A new view is inflated for every shown toast and replaces the previous one
                    // through setView.
                    View layout = inflater.inflate(R.layout.commonui_toast_view, null);
                    TextView text_content = layout.findViewById(R.id.xl_toast_txt);
                    text_content.setText(text);

                    toast.setView(layout);
                    // Example: if 65 dp is 195 px, yOffset is -390 and the Y offset passed below
                    // is 195, so the toast always sits 65 dp above the bottom.
                    int yOffset = DensityUtils.dpToPx(context, 65.0F) * -2;

                    int resId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
                    if (resId != 0) {
                        boolean hasNavigationBar = context.getResources().getBoolean(resId);
                        if (hasNavigationBar) {
                            int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                            context.getResources().getDimensionPixelSize(id);

                        }
                    }

                    toast.setGravity(Gravity.BOTTOM, 0, -yOffset / 2);
                    toast.setDuration(duration);
                    // Exceptions from show are discarded. lastText and lastShownTime are already
                    // updated, so a failed attempt still suppresses the same text for 2000 ms.
                    try {
                        toast.show();
                    } catch (Exception e) {
                    }
                }
            }
        }

        static void cancel() {
            // Cancels the shared toast; the same instance is reused for the next message.
            if (toast != null) {
                toast.cancel();
            }
        }
    }

}
