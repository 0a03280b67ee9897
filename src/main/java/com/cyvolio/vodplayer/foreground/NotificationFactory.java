/*
 * Builds the foreground playback notification and the pending intents its buttons fire.
 * buildNotification makes sure the low-importance channel exists on Android O and later, gets or
 * creates the shared PlayerNotification held by PlayerController, rebuilds its RemoteViews from
 * the player, and wraps them with a tap intent that opens MusicPlayerActivity. The service calls
 * it to go foreground, and PlayerNotification calls it again for each repost under the same id.
 */
package com.cyvolio.vodplayer.foreground;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.MusicPlayerActivity;

public class NotificationFactory {
	private static volatile NotificationFactory instance;
	private NotificationFactory() {
	}

	/**
	 * Double-checked lazy singleton; the volatile field keeps other threads from seeing a partly
	 * built instance. The instance holds no state, because both builders are static.
	 */
	public static NotificationFactory getInstance() {
		if (instance == null) {
			synchronized (NotificationFactory.class) {
				if (instance == null) {
					instance = new NotificationFactory();
				}
			}
		}
		return instance;
	}

	/**
	 * Explicit broadcast to PlayerNotiReceiver carrying the action string. Every button uses
	 * request code 0, but the actions differ, so each gets its own PendingIntent;
	 * FLAG_UPDATE_CURRENT updates the extras of an existing match.
	 */
	static PendingIntent createActionIntent(Context context, String action) {
		Intent i= new Intent(action);
		i.setClass(context, PlayerNotiReceiver.class);
		return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static Notification buildNotification(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MusicPlayerActivity.class);
		intent.putExtra("transition_form_mini_player", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may be the service or the
		// application rather than an activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// On O and later a notification whose channel does not exist is not shown, so the channel
		// is created on every build; creating an existing channel again only updates its name and
		// description.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String _channelId = "ForegroundPlayNotification";
			String channelName = context.getString(R.string.vod_share_mini_notification_title);
			String channelDesc = context.getString(R.string.vod_share_mini_notification_content);
			int importance = NotificationManager.IMPORTANCE_LOW;

			NotificationChannel channel = new NotificationChannel(_channelId, channelName, importance);
			channel.setDescription(channelDesc);
			channel.enableVibration(false);
			channel.setVibrationPattern(new long[]{0});
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		}

		// The channel id must match the one created above; versions before O ignore it.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ForegroundPlayNotification");
		String _channelName = context.getString(R.string.vod_share_mini_notification_title);
		String _channelContent = context.getString(R.string.vod_share_mini_notification_content);
		PlayerNotification notification = PlayerController.getInstance().notification;
		// The first build creates the shared PlayerNotification, and setNotification binds it to
		// the current player and the favorites listener.
		if (notification == null) {
			notification = new PlayerNotification(context);
			PlayerController.getInstance().setNotification(notification);
		}

		notification.bindViews(context);
		// The RemoteViews that bindViews has just rebuilt from the player form the custom content,
		// so each repost shows the player's current state.
		builder.setCustomContentView(notification.remoteViews);
		// Sound and vibration are also cleared on the builder, because channel settings do not
		// apply before O.
		builder.setContentIntent(pendingIntent).setContentTitle(_channelName).setSmallIcon(R.drawable.ic_noti_play_small_icon).setContentText(_channelContent).setSound(null).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setVibrate(new long[]{0});
		Notification nf = builder.build();
		return nf;
	}

}
