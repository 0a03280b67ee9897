/*
 * Jump target contract: canHandle decides acceptance from Uri and Intent; makeJumpIntent builds
 * the Intent to start.
 */
package com.eltetix.videobox.launch.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 说明: 适配类
 */
public abstract class JumpHandler {
    public abstract boolean canHandle(Uri uri, Intent intent);

    public abstract Intent makeJumpIntent(Context context, Uri uri, Intent intent);
}
