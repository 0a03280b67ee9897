/*
 * Turns each incoming Firebase message into a PushMessage. If PushNotifier has a show callback
 * registered, the message is passed to it on the main thread.
 */
package com.xl.basic.push.fcm;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.xl.basic.push.data.PushMessage;
import com.xl.basic.push.notify.PushNotifier;

public class FcmMessagingService extends FirebaseMessagingService {

    private Handler mainHandler;

    public FcmMessagingService() {
        // Bound to the main looper so that posted callbacks run on the UI thread, not on the
        // thread delivering the message.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        StringBuilder sb = new StringBuilder();
        sb.append("From: ");
        sb.append(from);
        final PushMessage pushMessage = PushMessage.fromFcmMessage(remoteMessage);
        // The callback is read once per message; if none is registered, the converted message is
        // dropped.
        final PushNotifier.ShowCallback callback = PushNotifier.SingletonHolder.getInstance().showCallback;
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onShow(FcmMessagingService.this, pushMessage);
                }
            });
        }
    }
}
