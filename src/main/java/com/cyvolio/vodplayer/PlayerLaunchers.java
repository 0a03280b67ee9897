/*
 * Static helpers for the player screens: launching the fullscreen player from a VodParam or a
 * PlaybackSession, computing where to resume from a history record, and formatting durations, name
 * lists and quality labels. The launchers return silently on null input. The remaining helpers are
 * pure string or arithmetic functions apart from qualityLabel, which reads localized strings from
 * the application.
 */
package com.cyvolio.vodplayer;

import android.content.Context;
import android.text.TextUtils;

import com.eltetix.common.database.model.PlayHistoryRecord;
import com.eltetix.app.common.AppGlobals;
import com.eltetix.x.common.util.CollectionUtils;
import com.cyvolio.vodplayer.param.VodParam;
import com.cyvolio.vodplayer.playback.PlaybackSession;

import java.util.List;

public final class PlayerLaunchers {
    public static void launchFullscreen(Context context, VodParam param) {
        if (param == null) {
            return;
        }
        FullscreenPlayerActivity.start(context, param);
    }

    public static void launchFullscreenItem(Context context, PlaybackSession payload) {
        if (payload == null) {
            return;
        }
        FullscreenPlayerActivity.start(context, payload);
    }

    /**
     * Returns 0 for a null record, zero duration, or a position within 5000 of the end; e.g.
     * duration 60000 with position 56000 gives 61000 > 60000, so 0. A negative duration skips the
     * end check and returns the position.
     */
    public static int resumePositionOf(PlayHistoryRecord record) {
        int result = 0;
        if (record == null) {
            return 0;
        }
        if (record.getDuration() == 0) {
            return 0;
        }
        result = (int) record.getPlaybackPosition();
        // Restart from the beginning when less than five seconds remain
        if (record.getDuration() > 0 && result + 5000 > record.getDuration()) {
            return 0;
        }
        return result;
    }

    public static String formatDuration(long milliseconds, boolean showHoursEvenZero) {
        // Any partial second rounds up: 61500 ms gives 62 s, formatted "01:02", or "00:01:02" when
        // hours are forced.
        long totalSeconds = milliseconds / 1000L;
        if (milliseconds % 1000L > 0L) {
            totalSeconds++;
        }

        // Inputs from -999 to -1 ms round to 0 and print zeros through the main path; more
        // negative values reach the fallback below.
        if (totalSeconds >= 0) {
            long hours = totalSeconds / 3600L;
            long minutes = (totalSeconds / 60L) % 60L;
            long seconds = totalSeconds % 60L;
            StringBuilder sb = new StringBuilder();
            if (hours > 0 || showHoursEvenZero) {
                sb.append(hours < 10 ? "0" : "").append(hours).append(":");
            }
            sb.append(minutes < 10 ? "0" : "").append(minutes)
              .append(":")
              .append(seconds < 10 ? "0" : "").append(seconds);
            return sb.toString();
        }

        return showHoursEvenZero ? "00:00:00" : "00:00";
    }

    /**
     * Names are joined with ", "; a null or empty list gives "". An empty first name adds no
     * length, so ["", "b"] gives "b".
     */
    public static String joinNames(List<String> names) {
        StringBuilder sb = new StringBuilder();
        if (!CollectionUtils.isEmpty(names)) {
            for (String name : names) {
                sb.append(sb.length() > 0 ? ", " : "").append(name);
            }
        }
        return sb.toString();
    }

    /**
     * Treats null, empty and "--" as absent; isUsable applies the identical test.
     */
    public static boolean isPresent(String value) {
        return !TextUtils.isEmpty(value) && !"--".equals(value);
    }

    public static boolean isUsable(String value) {
        return !TextUtils.isEmpty(value) && !"--".equals(value);
    }

    /**
     * Empty input returns "--", the same marker isPresent rejects. The listed strings map to
     * localized labels, and any other value gets "kbit/s" appended, e.g. "320" gives "320kbit/s".
     */
    public static String qualityLabel(String quality) {
        if (TextUtils.isEmpty(quality)) {
            return "--";
        }
        if ("128".equals(quality)) {
            return AppGlobals.InstanceHolder.instance.application.getString(R.string.vod_player_music_quality_premium);
        }
        if ("96".equals(quality)) {
            return AppGlobals.InstanceHolder.instance.application.getString(R.string.vod_player_music_quality_high);
        }
        if ("64".equals(quality)) {
            return AppGlobals.InstanceHolder.instance.application.getString(R.string.vod_player_music_quality_normal);
        }
        if ("48".equals(quality)) {
            return AppGlobals.InstanceHolder.instance.application.getString(R.string.vod_player_music_quality_medium);
        }
        if ("32".equals(quality)) {
            return AppGlobals.InstanceHolder.instance.application.getString(R.string.vod_player_music_quality_low);
        }
        if ("16".equals(quality)) {
            return AppGlobals.InstanceHolder.instance.application.getString(R.string.vod_player_music_quality_lowest);
        }
        return quality + "kbit/s";
    }
}
