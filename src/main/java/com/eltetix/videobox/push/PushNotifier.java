/*
 * Connects the push library's notifier to this app in both directions. InstanceHolder creates the
 * one instance, and its constructor registers a show callback on the library notifier, so
 * notifications are only customized after getInstance has run once. The callback reports a receive
 * event, builds notification params and loads the image with Glide into an ImageShowTarget holding
 * the notifier, tap intent and params. handleClick runs when a notification is tapped: it opens a
 * screen chosen by push type and reports a click event.
 */
package com.eltetix.videobox.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eltetix.videobox.R;
import com.eltetix.videobox.main.StartupReporter;
import com.eltetix.videobox.myfiles.MyFilesLauncher;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.videobox.xlresource.topic.TopicDetailPageActivity;
import com.eltetix.videobox.xlresource.video.detail.VideoDetailPageActivity;
import com.eltetix.app.common.util.NetworkUtils;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;
import com.xl.basic.push.data.BannerPushParams;
import com.xl.basic.push.data.ChannelPushParams;
import com.xl.basic.push.data.ExpandedPushParams;
import com.xl.basic.push.data.PushMessage;
import com.xl.basic.push.data.PushParams;
import com.xl.basic.push.notify.ImageShowTarget;

public final class PushNotifier {

    public static final class InstanceHolder {

        /**
         * Created when InstanceHolder is first used; class initialization makes this happen once.
         */
        private static PushNotifier INSTANCE = new PushNotifier();

        public static PushNotifier getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Reset to false each time the show callback passes the network check.
     */
    public boolean pushMsgSuppressed;

    public boolean shouldShowNotification = true;

    public Callback pushListener;

    private PushNotifier() {
        // Assigning the field replaces any callback already set on the library notifier, so only
        // the last registration is kept.
        com.xl.basic.push.notify.PushNotifier.SingletonHolder.getInstance().showCallback = new com.xl.basic.push.notify.PushNotifier.ShowCallback() {
            @Override
            public void onShow(Context context, PushMessage msg) {
                // The receive event is reported before the network check, so it is counted even
                // when no notification is built.
                if (msg != null) {
                    StatEvent reportEvent =
                        EventBuilder.create("videobox_push", "push_receive")
                            .put("type", msg.pushType)
                            .put("push_id", msg.pushId)
                            .put("push_style", msg.contentType)
                            .put("broadcast", msg.broadcast);
                    EventReporter.report(reportEvent);

                    AppServerReporter.report(reportEvent);
                }
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return;
                }

                InstanceHolder.getInstance().pushMsgSuppressed = false;

                PushParams pushParams = new PushParams();
                // Copies the message fields first, then overrides the icons and color with app
                // resources.
                PushParams.copyFrom(msg, pushParams);

                pushParams.smallIconRes = R.drawable.ic_push_small_icon;
                pushParams.largeIconRes = R.mipmap.ic_launcher;
                pushParams.color = ContextCompat.getColor(context, R.color.colorAccent);

                // The tap intent targets PushBroadcastReceiver with its click action and carries
                // the full message under push_type, which the receiver reads back.
                Intent intent = new Intent(context, PushBroadcastReceiver.class);
                intent.setAction("com.eltetix.videobox.ACTION_PUSH_NOTIFICATION_CLICK");
                intent.putExtra("push_type", msg);

                // The notification is shown once its image has been loaded
                com.xl.basic.push.notify.PushNotifier manager = com.xl.basic.push.notify.PushNotifier.SingletonHolder.getInstance();
                ImageShowTarget target = new ImageShowTarget(manager, context, intent, pushParams, msg);
                // RESULT caches the transformed, center-cropped bitmap on disk, so repeated pushes
                // with the same image skip fetching and decoding.
                Glide.with(context).load(pushParams.imageUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().dontAnimate().into(target);
            }
        };
    }

    public interface Callback {

    }

    /**
     * A null context or message, or an empty msgId, ends the method before anything is opened or
     * reported.
     */
    public static void handleClick(final Context context, PushMessage msg, boolean isServicePush) {
        if (context == null || msg == null) {
            return;
        }
        if (TextUtils.isEmpty(msg.msgId)) {
            return;
        }
        // Each type reads its target from extras: 3 opens a video detail by res_id, 5 a topic by
        // channel_id, 6 a browser at jump_url, and 8 the My Files screen.
        if (msg.pushType == 3) {
            BannerPushParams bannerPushParams = new BannerPushParams();
            BannerPushParams.copyFrom(msg, bannerPushParams);
            bannerPushParams.resId = msg.extras.get("res_id");
            VideoDetailPageActivity.openDetailWithId(context, bannerPushParams.resId, "push");
        } else if (msg.pushType == 5) {
            ChannelPushParams channelPushParams = new ChannelPushParams();
            ChannelPushParams.copyFrom(msg, channelPushParams);
            channelPushParams.channelId2 = msg.extras.get("channel_id");
            TopicDetailPageActivity.startTopicById(context, channelPushParams.channelId2, "push");
        } else if (msg.pushType == 6) {
            ExpandedPushParams params = new ExpandedPushParams();
            ExpandedPushParams.copyFrom(msg, params);
            params.category = msg.extras.get("jump_url");
            UrlOpener.openInBrowser(context, params.category, "push");
        } else if (msg.pushType == 8) {
            MyFilesLauncher.launch(context, "push");
        } else {
            // Other push types only bring the app to the front
            if (isServicePush) {
                Intent intent = new Intent(context, PushEmptyActivity.class);
                intent.putExtra("is_service_push", true);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else {
                StartupReporter.reportStartup(3);
            }
        }
        if (msg != null) {
            // The click event carries the message id as well as the fields sent with the receive
            // event.
            StatEvent reportEvent =
                    EventBuilder.create("videobox_push",
                            "push_click")
                            .put("type", msg.pushType)
                            .put("push_id", msg.pushId)
                            .put("message_id", msg.msgId)
                            .put("push_style", msg.contentType)
                            .put("broadcast", msg.broadcast);
            EventReporter.report(reportEvent);

            AppServerReporter.report(reportEvent);
        }
        // Reported after every routed click, in addition to the report in the non-service fallback
        // branch.
        StartupReporter.reportStartup(3);
    }
}
