/*
 * Sends audio content to MusicPlayerActivity by retargeting the incoming Intent.
 */
package com.eltetix.videobox.launch.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyvolio.vodplayer.MusicPlayerActivity;

public final class MusicPlayerHandler extends JumpHandler {
    @Override
    public final boolean canHandle(Uri uri, Intent intent) {
        // 根据 mime type 确定是否可以播放
        String mime = intent.getType();
        // An audio/ mime type is accepted even without the business type extra, so untagged audio
        // matches in the dispatcher's fallback loop.
        if (mime != null && mime.startsWith("audio/")) {
            return true;
        }

        int businessType = intent.getIntExtra(JumpDispatcher.SCHEME_BUSINESS_TYPE, 0);
        return businessType == JumpDispatcher.SCHEME_BUSINESS_MUSIC;
    }

    @Override
    public final Intent makeJumpIntent(Context context, Uri uri, Intent intent) {
        // The caller's Intent is changed in place, so its data Uri and extras reach the player.
        intent.setClass(context, MusicPlayerActivity.class);
        intent.putExtra("from", "other_app");
        return intent;
    }
}
