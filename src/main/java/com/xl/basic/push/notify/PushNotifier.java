/*
 * Turns a PushParams into a system notification and reports that it was shown. showNotification
 * picks either a standard NotificationCompat layout or custom RemoteViews according to
 * contentType, registers the channel on Android O and later, then posts under
 * params.notificationId so that a repeated id replaces the earlier notification. ImageShowTarget
 * calls it after an image load, and the shared NotifyManager supplies the system service. Sound
 * and vibration follow both the per-push flags and the app's global silent setting.
 */
package com.xl.basic.push.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.eltetix.app.common.AppGlobals;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.xl.basic.push.ResourceIds;
import com.xl.basic.push.data.PushMessage;
import com.xl.basic.push.data.PushParams;

/**
 * 各种类型通知到系统
 */
public final class PushNotifier {

    public interface ShowCallback {
        void onShow(Context context, PushMessage pushMessage);
    }

    /**
     * The static initializer builds the single instance when the holder class is first loaded, so
     * getInstance never returns null.
     */
    public static final class SingletonHolder {

        private static PushNotifier instance;

        public static PushNotifier getInstance() {
            return instance;
        }

        static {
            instance = new PushNotifier();
        }
    }

    public ShowCallback showCallback;

    private PushNotifier() {

    }

    private static NotificationCompat.Builder buildNotification(Context context, PushParams params, Intent intent) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The broadcast request code is the notification id, so each id gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT swaps in the newest intent extras when an id
        // repeats.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, params.getChannelId())
                .setContentIntent(PendingIntent.getBroadcast(context, params.notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(params.smallIconRes)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), params.largeIconRes))
                .setTicker(params.title)
                .setContentTitle(params.title)
                .setContentText(params.body)
                .setAutoCancel(true)
                .setColor(params.color)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        // Global silence overrides the per-push flags: sound and vibration each apply only when
        // the app is not silent and the matching flag equals exactly 1.
        boolean manualNotifyEnabled = !AppGlobals.InstanceHolder.instance.getProvider().isSilent();
        builder.setSound(manualNotifyEnabled && params.soundEnabled == 1 ? defaultSoundUri : null)
                .setVibrate(
                        manualNotifyEnabled && params.vibrateEnabled == 1 ? new long[]{0, 500, 1000, 500} : new long[]{0, 0}
                );
        return builder;
    }

    private static RemoteViews buildSmallView(Context context, PushParams params, Bitmap bitmap) {
        RemoteViews smallRemoteView = new RemoteViews(context.getPackageName(), ResourceIds.LayoutRes.layout_push_custom_small_content);
        // The play button is shown only for push type 3, and all three custom layouts apply this
        // same rule.
        smallRemoteView.setViewVisibility(ResourceIds.IdRes.iv_push_play_btn, params.pushType == 3 ? View.VISIBLE : View.GONE);
        smallRemoteView.setTextViewText(ResourceIds.IdRes.tv_push_title, params.title);
        smallRemoteView.setTextViewText(ResourceIds.IdRes.tv_push_desc, params.body);
        smallRemoteView.setImageViewBitmap(ResourceIds.IdRes.iv_push_poster, bitmap);
        return smallRemoteView;
    }

    /**
     * Applies the same bindings as the small view, but with the medium layout.
     */
    static RemoteViews buildMediumView(Context context, PushParams params, Bitmap bitmap) {
        RemoteViews mediumRemoteView = new RemoteViews(context.getPackageName(), ResourceIds.LayoutRes.layout_push_custom_meduim_content);
        mediumRemoteView.setViewVisibility(ResourceIds.IdRes.iv_push_play_btn, params.pushType == 3 ? View.VISIBLE : View.GONE);
        mediumRemoteView.setTextViewText(ResourceIds.IdRes.tv_push_title, params.title);
        mediumRemoteView.setTextViewText(ResourceIds.IdRes.tv_push_desc, params.body);
        mediumRemoteView.setImageViewBitmap(ResourceIds.IdRes.iv_push_poster, bitmap);
        return mediumRemoteView;
    }

    /**
     * 按样式构建通知并显示，然后上报展示事件
     */
    static void showNotification(Context context, Intent intent, PushParams params, int contentType, Bitmap bitmap,
            PushMessage message) {
        Notification notification;
        // Content type 0, which is also used when an image failed, builds the plain notification
        // without custom views or the bitmap.
        if (contentType == 0) {
            notification = buildNotification(context, params, intent).build();
        } else {
            // Medium views are the fallback, so any content type other than 0 to 3 shows the
            // medium layout in both states.
            RemoteViews smallRemoteView = buildMediumView(context, params, bitmap);
            RemoteViews bigRemoteView = buildMediumView(context, params, bitmap);

            // Type 1 uses the small layout collapsed and expanded, 2 uses the medium layout for
            // both, and 3 uses the medium layout collapsed with the big layout when expanded.
            if (contentType == 1) {
                smallRemoteView = buildSmallView(context, params, bitmap);
                bigRemoteView = buildSmallView(context, params, bitmap);
            } else if (contentType == 2) {
                smallRemoteView = buildMediumView(context, params, bitmap);
                bigRemoteView = buildMediumView(context, params, bitmap);
            } else if (contentType == 3) {
                smallRemoteView = buildMediumView(context, params, bitmap);
                bigRemoteView = new RemoteViews(context.getPackageName(), ResourceIds.LayoutRes.layout_push_custom_big_content);
                bigRemoteView.setViewVisibility(ResourceIds.IdRes.iv_push_play_btn, params.pushType == 3 ? View.VISIBLE : View.GONE);
                bigRemoteView.setTextViewText(ResourceIds.IdRes.tv_push_title, params.title);
                bigRemoteView.setTextViewText(ResourceIds.IdRes.tv_push_desc, params.body);
                bigRemoteView.setImageViewBitmap(ResourceIds.IdRes.iv_push_poster, bitmap);
            }

            notification = buildNotification(context, params, intent)
                    .setCustomContentView(smallRemoteView)
                    .setCustomBigContentView(bigRemoteView)
                    .build();
        }
        NotifyManager notifyManager = NotifyManager.SingletonHolder.instance;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, the channel must exist before notify is called or the
            // notification is not shown, so it is created with high importance and Do Not Disturb
            // bypass on each show.
            NotificationChannel channel = new NotificationChannel(params.getChannelId(), params.channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setBypassDnd(true);
            notifyManager.notificationManager.createNotificationChannel(channel);
        }
        notifyManager.notificationManager.notify(params.notificationId, notification);

        // Only a non-null message produces a push_show event, which is sent to both the event
        // reporter and the app server reporter with type, push id, style and broadcast.
        if (message != null) {
            StatEvent infoEvent = EventBuilder.create("videobox_push", "push_show")
                    .add("type", message.pushType)
                    .add("push_id", message.pushId)
                    .add("push_style", message.contentType)
                    .add("broadcast", message.broadcast);
            EventReporter.report(infoEvent);
            AppServerReporter.report(infoEvent);
        }
    }

}
