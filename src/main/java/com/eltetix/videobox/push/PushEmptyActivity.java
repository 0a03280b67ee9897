/*
 * A trampoline with no layout for push clicks that finishes at once. First it starts
 * LaunchActivity with startup type 3, unless the tracker state is 2 or the app is foreground for a
 * service push.
 */
package com.eltetix.videobox.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eltetix.videobox.app.ForegroundTracker;
import com.eltetix.videobox.launch.LaunchActivity;

public class PushEmptyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isServicePush = getIntent().getBooleanExtra("is_service_push", false);
        boolean fullStartup = ForegroundTracker.getInstance().state == 2;

        if (fullStartup) {
            finish();
        } else if ((ForegroundTracker.getInstance().state == ForegroundTracker.STATE_FOREGROUND) && isServicePush) {
            finish();
        } else {
            Intent intent = new Intent(this, LaunchActivity.class);
            intent.putExtra("extra_start_up_type", 3);
            startActivity(intent);
            // Every path calls finish, so this activity does not stay on the back stack.
            finish();
        }
    }
}
