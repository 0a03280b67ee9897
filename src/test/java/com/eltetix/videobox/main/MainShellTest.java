/*
 * Starts MainActivity against the AppServer shared by the class and checks what Main shows from
 * fetched config and from stored preferences. The first test fetches config and resets the
 * pendant's last-show time. It then waits for the banner and pendant and checks the hot word and
 * the search tap. The second test turns notifications off and follows the notification dialog,
 * then the privacy dialog, then a second start that shows neither. Both tests depend on
 * preferences that outlive one activity, so each resets the keys it needs before startMain.
 */
package com.eltetix.videobox.main;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.eltetix.app.common.util.PreferenceHelper;
import com.eltetix.videobox.R;
import com.eltetix.videobox.app.StartupTestSupport;
import com.eltetix.videobox.main.view.BannerView;
import com.xl.basic.push.PushPrefsManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

import static com.eltetix.videobox.app.StartupTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: Main's banner, pendant, rolling hot words, and the notification and privacy dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = StartupTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartupTestSupport.stopServer(server);
    }

    /**
     * Builds a fresh MainActivity through the full setup path on each call. The second test calls
     * it twice to see what a later start shows.
     */
    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(StartupTestSupport.app(), MainActivity.class)).setup().get();
    }

    @Test
    public void bannerPendantAndHotWordsFromConfig() throws Exception {
        // Fetched before Main starts, since the banner, pendant and hot words are read from the
        // config.
        StartupTestSupport.fetchConfig();
        // not shown yet today
        PreferenceHelper.getMainPreferences(StartupTestSupport.app()).putLong("home_op_img_last_show_time7", 0L);
        final MainActivity activity = startMain();

        final BannerView banner = activity.findViewById(R.id.banner_view);
        assertTrue("banner shown once its image loads", await(() -> banner.getVisibility() == View.VISIBLE));
        // findViewById returns null until the pendant view is added, so the await polls for the
        // view to appear.
        assertTrue("pendant shown", await(() -> activity.findViewById(R.id.iv_img) != null));
        // shown today, so not again on the next start
        assertTrue(PreferenceHelper.getMainPreferences(activity).getLong("home_op_img_last_show_time7", 0) > 0);

        TextSwitcher switcher = activity.findViewById(R.id.search_text_switcher);
        // The switcher's current view already holds the expected hot word right after start, with
        // no await.
        assertEquals("funny cats", ((TextView) switcher.getCurrentView()).getText().toString());
        activity.findViewById(R.id.search_rel).performClick();
        // The tap is checked by reading the next started Intent from the Application's shadow.
        Intent search = shadowOf(StartupTestSupport.app()).getNextStartedActivity();
        assertNotNull(search);
        assertEquals("com.eltetix.videobox.search.results.SearchActivity", search.getComponent().getClassName());
    }

    @Test
    public void privacyDialogOnceAndNotificationDialogWhenOff() throws Exception {
        NotificationManager nm = (NotificationManager) StartupTestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications reported off, Main offers the notification dialog on start.
        shadowOf(nm).setNotificationsEnabled(false);
        // the push preferences outlive a test in this process: start from "never asked"
        PushPrefsManager.SingletonHolder.getInstance().pushStorage.preferences
                .putLong("key_notification_permission_dlg_show_time", 0L);
        MainActivity first = startMain();
        // Right after start the notification dialog is the latest one; the privacy dialog only
        // follows once it is dismissed.
        Dialog notify = ShadowDialog.getLatestDialog();
        assertNotNull(notify);
        assertEquals(first.getString(R.string.permission_notification_dlg_title),
                ((TextView) notify.findViewById(R.id.dlg_title)).getText().toString());
        notify.dismiss();

        // Polls until a different dialog becomes the latest, because the privacy dialog appears
        // after the dismissal, not at once.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != notify));
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertEquals(first.getString(R.string.privacy_title),
                ((TextView) privacy.findViewById(R.id.dlg_title)).getText().toString());
        // Confirming is what records the privacy dialog as shown, and the second start relies on
        // that record.
        privacy.findViewById(R.id.dlg_confirm_btn).performClick();

        // Clears the dialog record so that a null below means the second start showed no dialog at
        // all.
        ShadowDialog.reset();
        startMain();
        // Runs the looper a second ahead so a delayed dialog would have appeared before the check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // notification dialog waits a week, privacy shows once
        assertNull(ShadowDialog.getLatestDialog());
    }
}
