/*
 * Sends the startup event with the launch type and LaunchGuard's launch mode, and reads a referral
 * id from the clipboard only when the start-up key can be claimed. saveForegroundEndTime stores
 * the current time in the main preferences; MainActivity calls it just before finishing on back.
 */
package com.eltetix.videobox.main;

import android.content.Context;
import android.text.TextUtils;

import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.launch.LaunchGuard;
import com.eltetix.x.common.util.ClipboardUtils;
import com.eltetix.app.common.util.PreferenceHelper;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.AppServerReporter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StartupReporter {

    public static void reportStartup(int type) {
        StatEvent eventStartUp = EventBuilder.create(
                "videobox_startup",
                "startup");
        eventStartUp.add("type", type);
        eventStartUp.add("count", LaunchGuard.getInstance().launchMode);
        // When the key is not claimed, the clipboard is not read and the event has no "refer"
        // field at all.
        if (LaunchGuard.getInstance().claimKey("key_event_start_up")) {
            String clipContent = ClipboardUtils.getClipboardText(ThunderApplication.getAppContext());
            String refId = "";
            if (!TextUtils.isEmpty(clipContent)) {
                // The capture after "refer=" (letters, digits, underscore) becomes refId, e.g.
                // text ending "?refer=abc_1&x=2" yields "abc_1".
                Pattern pattern = Pattern.compile("videobox://app.example/.*[?|&]{1}refer=([A-Za-z0-9_]+)[&]*");
                Matcher matcher = pattern.matcher(clipContent);
                if (matcher.find()) {
                    refId = matcher.group(1);
                    // Cleared only on a match, so the same referral is not read again;
                    // non-matching text stays on the clipboard.
                    ClipboardUtils.clearClipboard(ThunderApplication.getAppContext());
                }
            }
            // Sent as an empty string when the clipboard is empty or holds no match.
            eventStartUp.add("refer", refId);
        }
        EventReporter.report(eventStartUp);
        AppServerReporter.report(eventStartUp);
    }

    public static void saveForegroundEndTime(Context context) {
        PreferenceHelper pref = PreferenceHelper.getMainPreferences(context);
        pref.putLong("foreground_end_time", System.currentTimeMillis());
    }

}
