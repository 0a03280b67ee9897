package com.xl.basic.share;

import android.app.Activity;

import com.eltetix.videobox.R;
import com.eltetix.x.commonui.widget.ToastUtil;
import com.xl.share.ShareIntents;

/**
 * Result of a file share started from the player's share screen: a share that could not start is
 * told to the user.
 */
public final class ShareCallbacks implements ShareIntents.ResultCallback<Boolean> {
    private final Activity activity;

    public ShareCallbacks(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Boolean shared) {
        if (shared == null || !shared) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showText(activity, activity.getString(R.string.vod_share_failed));
                }
            });
        }
    }
}
