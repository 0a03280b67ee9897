/*
 * Holds one incoming push, built either from a Firebase RemoteMessage or from a Bundle of string
 * extras, and carries it across processes as a Parcelable. Both factories start from a default
 * instance and parse numeric fields from strings, so a key that is absent or empty keeps the
 * default. The Parcel constructor and writeToParcel must keep the same field order, since fields
 * are read back by position. PushParams.copyFrom later reads the parsed fields to build a
 * notification.
 */
package com.xl.basic.push.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class PushMessage implements Parcelable {

    private static final String TAG = "b";

    public String pushId;
    public String msgId;
    public Map<String, String> extras;

    /**
     * Defaults to 1 when neither factory finds a type value; contentType stays 0, which
     * PushNotifier treats as the standard layout.
     */
    public int pushType = 1;
    public int contentType;

    /**
     * Zero means no id was sent, and PushParams.copyFrom then draws one from NotifyIdCounter.
     */
    int notificationId;

    public int broadcast;

    String title;
    String body;
    String imageUrl;

    int sound;
    int vibrate;

    public PushMessage() {
    }

    protected PushMessage(Parcel in) {
        pushId = in.readString();
        msgId = in.readString();
        notificationId = in.readInt();
        pushType = in.readInt();
        contentType = in.readInt();
        sound = in.readInt();
        vibrate = in.readInt();
        broadcast = in.readInt();
        title = in.readString();
        body = in.readString();
        imageUrl = in.readString();
        // Extras are written as a count followed by key/value string pairs, so the count sizes the
        // map and bounds the loop.
        int extrasEntrySize = in.readInt();
        extras = new HashMap<>(extrasEntrySize);
        for (int i = 0; i < extrasEntrySize; i++) {
            String extrasKey = in.readString();
            String extrasValue = in.readString();
            this.extras.put(extrasKey, extrasValue);
        }
    }

    /**
     * 解析来自Fcm的消息
     */
    public static PushMessage fromFcmMessage(RemoteMessage message) {
        PushMessage pushMessage = new PushMessage();
        if (message == null) {
            return pushMessage;
        }

        // The data map itself becomes extras, so every raw key, including the ones parsed below,
        // stays available to later readers.
        Map<String, String> data = message.getData();
        pushMessage.extras = data;

        String notificationId = data.get("notification_id");
        String type = data.get("type");
        String contentType = data.get("content_type");

        String sound = data.get("sound");
        String vibrate = data.get("vibrate");
        String broadcast = data.get("broadcast");

        String pushId = data.get("push_id");
        pushMessage.pushId = pushId;

        // Without a push_id, msgId falls back to a fixed placeholder string rather than null.
        pushMessage.msgId = !TextUtils.isEmpty(pushId) ? pushId : "googleMsgId is null";
        // Integer.valueOf throws NumberFormatException for non-numeric text, and only null or
        // empty values fall back to the defaults; for example, type "" gives pushType 1 while type
        // "2" gives 2.
        pushMessage.broadcast = !TextUtils.isEmpty(broadcast) ? Integer.valueOf(broadcast) : 0;
        pushMessage.notificationId = !TextUtils.isEmpty(notificationId) ? Integer.valueOf(notificationId) : 0;
        pushMessage.pushType = !TextUtils.isEmpty(type) ? Integer.valueOf(type) : 1;
        pushMessage.contentType = !TextUtils.isEmpty(contentType) ? Integer.valueOf(contentType) : 0;
        pushMessage.title = data.get("title");
        pushMessage.body = data.get("body");
        pushMessage.imageUrl = data.get("img_url");
        pushMessage.sound = !TextUtils.isEmpty(sound) ? Integer.valueOf(sound) : 0;
        pushMessage.vibrate = !TextUtils.isEmpty(vibrate) ? Integer.valueOf(vibrate) : 0;

        RemoteMessage.Notification notification = message.getNotification();
        // A notification payload, when present, replaces the title and body read from the data
        // map.
        if (notification != null) {
            pushMessage.title = notification.getTitle();
            pushMessage.body = notification.getBody();
        }

        return pushMessage;
    }

    /**
     * 解析来自Bundle的消息
     */
    public static PushMessage fromBundle(Bundle data) {
        PushMessage pushMessage = new PushMessage();
        if (data == null) {
            return pushMessage;
        }

        // Bundle keys differ from the FCM path: the id comes from "id", and msgId is the Google
        // message id, so it may be null; contentType, title, body and image stay unset.
        String googleMessageId = data.getString("google.message_id");
        String notificationId = data.getString("id");
        String type = data.getString("type");
        String resId = data.getString("res_id");
        String channelId = data.getString("channel_id");
        String jumpUrl = data.getString("jump_url");
        String pushId = data.getString("push_id");
        String broadcast = data.getString("broadcast");

        pushMessage.msgId = googleMessageId;
        pushMessage.pushId = pushId;
        if (!TextUtils.isEmpty(notificationId)) {
            pushMessage.notificationId = Integer.valueOf(notificationId);
        }

        if (!TextUtils.isEmpty(type)) {
            pushMessage.pushType = Integer.valueOf(type);
        }

        if (!TextUtils.isEmpty(broadcast)) {
            pushMessage.broadcast = Integer.valueOf(broadcast);
        }

        // Extras are rebuilt from the keys read above only, so a missing key is stored with a null
        // value.
        Map<String, String> extras = new HashMap<>();
        extras.put("id", notificationId);
        extras.put("type", type);
        extras.put("res_id", resId);
        extras.put("channel_id", channelId);
        extras.put("jump_url", jumpUrl);
        extras.put("push_id", pushId);
        extras.put("broadcast", broadcast);
        pushMessage.extras = extras;

        return pushMessage;
    }

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushId);
        dest.writeString(msgId);
        dest.writeInt(notificationId);
        dest.writeInt(pushType);
        dest.writeInt(contentType);
        dest.writeInt(sound);
        dest.writeInt(vibrate);
        dest.writeInt(broadcast);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(imageUrl);
        // This order must mirror the Parcel constructor exactly; changing one side without the
        // other shifts every following field.
        dest.writeInt(extras.size());
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }
}
