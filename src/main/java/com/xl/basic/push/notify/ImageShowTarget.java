/*
 * Acts as a Glide target that shows a push notification once the image load ends. On success it
 * uses the message's content type with the loaded bitmap, and on failure it falls back to the
 * standard layout.
 */
package com.xl.basic.push.notify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.xl.basic.push.data.PushMessage;
import com.xl.basic.push.data.PushParams;

/**
 * 图片加载完成（或失败）后显示通知
 */
public final class ImageShowTarget extends SimpleTarget<Bitmap> {

    final PushParams params;
    final Intent intent;
    final Context context;
    final PushNotifier notifier;
    final PushMessage message;

    public ImageShowTarget(PushNotifier notifier, Context context, Intent intent, PushParams params, PushMessage message) {
        this.notifier = notifier;
        this.context = context;
        this.intent = intent;
        this.params = params;
        this.message = message;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
        // The bitmap goes into whichever custom views the message's contentType selects.
        PushNotifier.showNotification(context, intent, params, message.contentType, bitmap, message);
    }

    @Override
    public void onLoadFailed(Exception exception, Drawable errorDrawable) {
        super.onLoadFailed(exception, errorDrawable);
        // Content type 0 and a null bitmap select the plain builder path in showNotification, so a
        // failed image still yields a notification.
        PushNotifier.showNotification(context, intent, params, 0, null, message);
    }
}
