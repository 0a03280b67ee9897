/*
 * Runs a started, unbound service that puts the playback notification in the foreground and
 * listens for broadcasts through a shared registry. startService sends id 110 as an extra, and
 * onStartCommand goes foreground with NotificationFactory's notification only when that id
 * arrives, then registers its observer. onDestroy undoes this: it drops the foreground
 * notification, clears PlayerController's notification and removes the observer's entries.
 */
package com.cyvolio.vodplayer.foreground;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.eltetix.app.common.util.BroadcastObserver;
import com.eltetix.app.common.util.BroadcastRegistry;
import com.cyvolio.vodplayer.basic.MusicPlayerController;

import java.util.Iterator;

public class MusicPlayService extends Service {
	/**
	 * Observer registered with the shared registry on each start; on a broadcast it reads the
	 * player held by PlayerController and does nothing when that is null.
	 */
	private BroadcastObserver playerReceiver = new BroadcastObserver() {
		@Override
		public final void onBroadcast(Context context, Intent intent) {
			super.onBroadcast(context, intent);
			MusicPlayerController player = PlayerController.getInstance().player;
			if (player != null) {
				player.isPausedState();
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int notifyId = intent.getIntExtra("extra_notify_id", -1);
			// An intent without the extra reads -1 and skips startForeground, so only the id that
			// startService puts in promotes the service.
			if (notifyId == 110) {
				this.startForeground(notifyId, NotificationFactory.getInstance().buildNotification(this));
			}
			// Runs on every start with a non-null intent, so repeated starts can register the same
			// observer more than once; onDestroy removes every matching entry.
			BroadcastRegistry.getInstance().receivers.registerObserver(this.playerReceiver);
		}
		// The system does not recreate the service after killing it; it stays stopped until
		// startService runs again.
		return START_NOT_STICKY;
	}

	public static void startService(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MusicPlayService.class);
		intent.putExtra("extra_notify_id", 110);
		context.startService(intent);
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, MusicPlayService.class));
	}

	@Override
	public void onDestroy() {
		this.stopForeground(true);
		// Passing null unbinds the old PlayerNotification from the player and the favorites
		// listener.
		PlayerController.getInstance().setNotification(null);
		BroadcastRegistry registry = BroadcastRegistry.getInstance();
		BroadcastObserver observer = this.playerReceiver;
		BroadcastRegistry.ReceiverGroup dispatcher = registry.receivers;
		// unregister the receiver from the shared broadcast dispatcher
		if (observer != null && !dispatcher.observers.isEmpty()) {
			// Locks the observer list while iterating, so removal through the iterator does not
			// race other code that synchronizes on the same list.
			synchronized (dispatcher.observers) {
				Iterator<BroadcastRegistry.ReceiverGroup.ObserverEntry> iterator = dispatcher.observers.iterator();
				while (iterator.hasNext()) {
					if (observer.equals(iterator.next().observer)) {
						iterator.remove();
					}
				}
			}
		}
		super.onDestroy();
	}

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		// Binding is not supported; callers only start and stop the service.
		return null;
	}
}
