/*
 * Collects what a notification needs (text, icons, channel, sound and vibration flags, and an id),
 * and copyFrom fills it from a PushMessage, taking the channel id and name from app string
 * resources.
 */
package com.xl.basic.push.data;

import com.eltetix.x.common.app.AppInfo;
import com.xl.basic.push.ResourceIds;
import com.xl.basic.push.notify.NotifyIdCounter;

public class PushParams {

    public String channelName;

    public int largeIconRes;
    public int smallIconRes;

    public int color;

    public String title;
    public String body;
    public String imageUrl;

    public int pushType;
    private String channelId = "channel_type_normal";
    private String pushId;
    private String msgId;
    public int notificationId;

    public int soundEnabled;
    public int vibrateEnabled;

    public PushParams() {
    }

    public PushParams(int pushType) {
        this.pushType = pushType;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public static void copyFrom(PushMessage from, PushParams to) {
        //参数合理性判断
        if (from == null) {
            return;
        }

        to.pushId = from.pushId;
        to.pushType = from.pushType;
        to.msgId = from.msgId;
        // This replaces the channel id, so the "channel_type_normal" default applies only to
        // params never passed through copyFrom.
        to.channelId = AppInfo.getAppContext().getResources().getString(ResourceIds.StringRes.default_notification_channel_id);
        to.channelName = AppInfo.getAppContext().getResources().getString(ResourceIds.StringRes.default_notification_channel_name);
        to.notificationId = from.notificationId;
        to.title = from.title;
        to.body = from.body;
        to.imageUrl = from.imageUrl;
        to.soundEnabled = from.sound;
        to.vibrateEnabled = from.vibrate;
        // A message id of 0 means none was sent, so the shared counter supplies one: with nextId 5
        // the params get 5 and nextId becomes 6.
        to.notificationId = from.notificationId != 0 ? from.notificationId : NotifyIdCounter.nextId++;
    }
}
