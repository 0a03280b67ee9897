/*
 * Handles taps on push notifications. It reads the push message from the click intent and then
 * either routes it at once through PushNotifier.handleClick or starts LaunchActivity with the
 * message. The top running task is checked only when the app is not judged foreground. The click
 * is handled directly if that task has more than one activity, if the tracker reports foreground,
 * or if its single activity is MainActivity. In every other case, including a foreground app,
 * LaunchActivity is started.
 */
package com.eltetix.videobox.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.eltetix.videobox.app.ForegroundTracker;
import com.eltetix.videobox.launch.LaunchActivity;
import com.eltetix.videobox.main.ActivityState;
import com.xl.basic.push.data.PushMessage;

import java.util.List;

public class PushBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {

        if (TextUtils.equals(intent.getAction(), "com.eltetix.videobox.ACTION_PUSH_NOTIFICATION_CLICK")) {
            PushMessage pushMessage = intent.getParcelableExtra("push_type");
            new StringBuilder("pushOriginalMsg = ").append(pushMessage.pushType);

            final PushNotifier instance =
                    PushNotifier.InstanceHolder.getInstance();
            // 先判断前台的状态变量是否满足条件
            boolean isForeground = (ForegroundTracker.getInstance().state == ForegroundTracker.STATE_FOREGROUND);
            // Tracker foreground alone is not enough: a finished activity state turns it back to
            // false, so the task check below still runs.
            if (isForeground) {
                ActivityState state = ActivityState.ActivityStateHolder.getInstance();
                isForeground = !state.isFinished;
            }
            boolean handleDirectly = false;
            if (!isForeground) {
                ActivityManager mActivityManager =
                        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.RunningTaskInfo runningTaskInfo = null;
                if (mActivityManager != null) {
                    List<ActivityManager.RunningTaskInfo> runningTasks =
                            mActivityManager.getRunningTasks(1);
                    if (runningTasks.size() != 0) {
                        runningTaskInfo = runningTasks.get(0);
                    }
                }
                // For example, a tracker in the foreground state with a finished activity state
                // qualifies through the second clause, whatever the task holds.
                if (runningTaskInfo != null && (runningTaskInfo.numActivities > 1
                        || (ForegroundTracker.getInstance().state == ForegroundTracker.STATE_FOREGROUND)
                        || (runningTaskInfo.numActivities == 1 && TextUtils.equals(runningTaskInfo.baseActivity.getClassName()
                        , "com.eltetix.videobox.main.MainActivity")))) {
                    handleDirectly = true;
                }
            }
            if (handleDirectly) {
                instance.handleClick(context, pushMessage, true);
            } else {
                Intent launchIntent = new Intent(context, LaunchActivity.class);
                launchIntent.putExtra("extra_push_original_msg", pushMessage);
                launchIntent.putExtra("extra_push_is_from_server", true);
                // A context that is not an activity, as a receiver normally gets, needs NEW_TASK
                // to start an activity.
                if (!(context instanceof Activity)) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(launchIntent);
            }
        }
    }
}
