/*
 * Tracks every created activity and the one resumed most recently, so callers can fetch the
 * current activity or finish all live activities at once. Created activities are held as weak
 * references keyed by their hashCode and are removed on destroy. Resume and stop events are passed
 * to the ForegroundTracker singleton, which decides when the app switches between foreground and
 * background. When a main, topic-detail or favorites screen resumes, the mini player view held by
 * MiniPlayerManager is kept, rebound, moved or created so playback carries over to the screen now
 * shown.
 */
package com.eltetix.videobox.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.eltetix.videobox.R;
import com.eltetix.videobox.launch.LaunchActivity;
import com.eltetix.videobox.main.MainActivity;
import com.eltetix.videobox.main.library.favorite.MyFavoriteActivity;
import com.eltetix.videobox.main.library.history.HistoryActivity;
import com.eltetix.videobox.web.browser.BrowserActivity;
import com.eltetix.videobox.web.browser.sniff.BaseDialogActivity;
import com.eltetix.videobox.xlresource.topic.TopicDetailPageActivity;
import com.eltetix.videobox.xlresource.video.detail.VideoDetailPageActivity;
import com.eltetix.app.common.util.DeviceUtils;
import com.cyvolio.vodplayer.mini.MiniPlayerManager;
import com.cyvolio.vodplayer.mini.MiniPlayerView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Set;

class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "b";

	/**
	 * Static, so getCurrentActivity and finishAll work without an instance; the weak references do
	 * not keep activities alive.
	 */
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, WeakReference<Activity>> activityRefs = new HashMap<>();
	/**
	 * Set on each resume and never cleared here, so it can point at a stopped activity, or yield
	 * null once that activity is collected.
	 */
	@Nullable
	private static WeakReference<Activity> currentActivity;
    private ForegroundTracker foregroundTracker = ForegroundTracker.getInstance();

	@Nullable
	public static Activity getCurrentActivity() {
		// Null until the first resume has happened.
		if (currentActivity == null) {
			return null;
		}
		return currentActivity.get();
	}

	public static void finishAll() {
		Set<Integer> keys = activityRefs.keySet();
		for (int key : keys) {
			if (activityRefs.get(key) != null && activityRefs.get(key).get() != null) {
				Activity activity = activityRefs.get(key).get();
				// isDestroyed only exists from API 17, so older devices check isFinishing alone;
				// activities already going away are not finished again.
				boolean bTarget = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? (activity.isFinishing() || activity.isDestroyed())
						: activity.isFinishing();
				if (!bTarget) {
					StringBuilder msg = new StringBuilder("killMyself activity ");
					msg.append(activity.getClass().getSimpleName());
					activity.finish();
				}
			}
		}
		// Drops every entry, including skipped ones; their later onActivityDestroyed removals then
		// find nothing to remove.
		activityRefs.clear();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        StringBuilder msg = new StringBuilder("onActivityCreated:");
        msg.append(activity);

        WeakReference activityWeakReference = new WeakReference<>(activity);
			    // Keyed by hashCode, the same key onActivityDestroyed removes; two live activities
			    // with equal hash codes would share one entry.
			    activityRefs.put(activity.hashCode(), activityWeakReference);
	}

	@Override
	public void onActivityStarted(Activity activity) {
        StringBuilder msg = new StringBuilder("onActivityStarted:");
        msg.append(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
        StringBuilder msg = new StringBuilder("onActivityResumed:");
        msg.append(activity);

        // Passed on before currentActivity changes; the tracker compares this activity's hash with
        // the last resumed one.
        foregroundTracker.updateState(activity, ForegroundTracker.EVENT_RESUMED);
		currentActivity = new WeakReference<Activity>(activity);

		// These screens never touch the mini player, so it is left exactly as it was.
		if (activity instanceof LaunchActivity || activity instanceof BrowserActivity
				|| activity instanceof VideoDetailPageActivity || activity instanceof HistoryActivity
				|| activity instanceof BaseDialogActivity) {
			return;
		}
		if (activity instanceof MainActivity || activity instanceof TopicDetailPageActivity
				|| activity instanceof MyFavoriteActivity) {
			// On MainActivity the mini player starts above the bottom navigation, offset by its
			// height in pixels; on the other two screens the offset is 0.
			int initialY = 0;
			if (activity instanceof MainActivity) {
				initialY = activity.getResources().getDimensionPixelSize(R.dimen.bottom_nav_height);
			}
			MiniPlayerManager manager = MiniPlayerManager.getInstance();
			// Drop a mini player that has nothing to play or belongs to another activity
			if (manager.miniPlayer != null
					&& (manager.player == null || manager.miniPlayer.miniRoot.getContext() != activity)) {
				manager.miniPlayer.hide();
				manager.miniPlayer = null;
			}
			// Still attached to this same activity: only the current player is rebound, and
			// position and visibility are kept.
			if (manager.miniPlayer != null && manager.miniPlayer.attached) {
				manager.miniPlayer.bindPlayer(manager.player);
				return;
			}
			// Kept for this activity but detached: it is rebound, its offset reset and shown
			// again.
			if (manager.miniPlayer != null) {
				manager.miniPlayer.bindPlayer(manager.player);
				manager.miniPlayer.yOffset = initialY;
				manager.miniPlayer.show();
				return;
			}
			// No view exists yet; one is created only when there is a player and the activity can
			// still host views.
			if (manager.player == null || DeviceUtils.isActivityDestroyed(activity)) {
				return;
			}
			manager.miniPlayer = new MiniPlayerView(activity);
			manager.miniPlayer.bindPlayer(manager.player);
			manager.miniPlayer.yOffset = initialY;
			manager.miniPlayer.show();
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
        StringBuilder msg = new StringBuilder("onActivityPaused:");
        msg.append(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
        StringBuilder msg = new StringBuilder("onActivityStopped:");
        msg.append(activity);

		foregroundTracker.updateState(activity, ForegroundTracker.EVENT_STOPPED);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
        StringBuilder msg = new StringBuilder("onActivityDestroyed:");
        msg.append(activity);

		activityRefs.remove(activity.hashCode());
	}
}
