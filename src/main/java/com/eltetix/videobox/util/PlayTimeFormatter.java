/*
 * Builds a play-time label by putting the formatted duration in place of every %s in the template
 * string.
 */
package com.eltetix.videobox.util;

import android.content.Context;

import com.eltetix.videobox.R;
import com.cyvolio.vodplayer.PlayerLaunchers;

public final class PlayTimeFormatter {
    public static String formatPlayTime(Context context, long duration) {
        String template = context.getResources().getString(R.string.common_video_play_time);
        return template.replace("%s", PlayerLaunchers.formatDuration(duration, true));
    }
}
