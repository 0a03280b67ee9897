/*
 * Sends video content to FullscreenPlayerActivity, accepting the player business type or a video/
 * mime type.
 */
package com.eltetix.videobox.launch.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyvolio.vodplayer.FullscreenPlayerActivity;

final class PlayerHandler extends JumpHandler {

    @Override
    public final boolean canHandle(Uri uri, Intent intent) {
        int businessType = intent.getIntExtra(JumpDispatcher.SCHEME_BUSINESS_TYPE, 0);
        // The explicit type 2 tag is checked first; the mime type decides only when the tag is
        // absent or different.
        if (businessType == JumpDispatcher.SCHEME_BUSINESS_PLAYER) {
            return true;
        }

        // 根据 mime type 确定是否可以播放
        String mime = intent.getType();
        return mime != null && mime.startsWith("video/");
    }

    @Override
    public final Intent makeJumpIntent(Context context, Uri uri, Intent intent) {
        // The caller's own Intent is retargeted, keeping its data and extras, and marked
        // from=other_app.
        intent.setClass(context, FullscreenPlayerActivity.class);
        intent.putExtra("from", "other_app");
        return intent;
    }
}
