/*
 * Robolectric tests that start the fullscreen player activity through PlayerLaunchers or a VIEW
 * intent, then drive its view with clicks, numbered presenter actions, touch and key events. Each
 * test builds media with PlayerTestSupport, moves the clock with advance and polls conditions with
 * await. Each test ends by taking its controllers through pause, stop and destroy. The application
 * from setUp, its main preferences and DownloadRecordManager's records are shared by the launches
 * within one test, which the guide and history tests depend on.
 */
package com.cyvolio.vodplayer;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvolio.vodplayer.basic.BasicVodPresenter;
import com.cyvolio.vodplayer.basic.view.BasicVodPlayerView;
import com.cyvolio.vodplayer.param.VodParam;
import com.cyvolio.vodplayer.playback.FileMediaSource;
import com.eltetix.common.database.model.PlayHistoryRecord;
import com.eltetix.common.datalogic.playhistory.DownloadRecordManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import static com.cyvolio.vodplayer.PlayerTestSupport.advance;
import static com.cyvolio.vodplayer.PlayerTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: the video player screen as PlayerLaunchers and the video/* route start it. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenPlayerTest {
    /**
     * The initialised application, used to start activities and as the shadow that records started
     * activities, popups and system services.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from the state PlayerTestSupport.init sets
        // up.
        app = PlayerTestSupport.init();
    }

    /** Starts the screen the way the app does and returns it once the engine plays. */
    private ActivityController<FullscreenPlayerActivity> launch(Intent started) throws Exception {
        // Checks the intent targets the player activity, so a launcher that starts another screen
        // fails here and not in a later wait.
        assertEquals(FullscreenPlayerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<FullscreenPlayerActivity> controller =
                Robolectric.buildActivity(FullscreenPlayerActivity.class, started).setup();
        final FullscreenPlayerActivity activity = controller.get();
        // Polls for up to 10 s; a launch that never reaches playing fails at this point, before
        // any control is touched.
        assertTrue("opens and plays", await(10000, () -> activity.presenter.isPlayingState()));
        return controller;
    }

    private Intent launchFullscreen(VodParam param) {
        // Under Robolectric the start is only recorded; the next line takes that intent off the
        // shadow's queue, so each call yields exactly one intent.
        PlayerLaunchers.launchFullscreen(app, param);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void localFileFromMyFilesPlaysAndControlsDriveTheEngine() throws Exception {
        // A 60-second clip, which is why the duration asserted below is 60000 ms.
        File file = PlayerTestSupport.mediaFile("clip.mp4", 60);
        ActivityController<FullscreenPlayerActivity> controller = launch(launchFullscreen(MediaItemFactory.fromPath(file.getPath())));
        FullscreenPlayerActivity activity = controller.get();
        BasicVodPresenter presenter = activity.presenter;
        BasicVodPlayerView view = activity.playerView;
        assertEquals("clip.mp4", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(60000, presenter.getDuration());

        // Moves the clock 3 s; the position must reach at least 3000 ms, so playback follows the
        // simulated clock.
        advance(3000);
        int position = presenter.getCurrentPosition();
        assertTrue("position moves with the clock: " + position, position >= 3000);

        // bottom bar play/pause: the selected button (playing) pauses the engine, the next tap plays
        view.findViewById(R.id.btn_play_pause).performClick();
        assertTrue(await(2000, () -> presenter.isPausedState()));
        view.findViewById(R.id.btn_play_pause).performClick();
        assertTrue(await(2000, () -> presenter.isPlayingState()));

        // double tap toggles through action 3
        presenter.onActionWithArgs(3, 0, null);
        assertTrue(await(2000, () -> presenter.isPausedState()));
        presenter.onActionWithArgs(3, 0, null);
        assertTrue(await(2000, () -> presenter.isPlayingState()));

        // seek bar drag ends in action 9
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.skb_progress);
        // setProgress only moves the bar; action 9 carries the progress to the presenter, and
        // idling the main looper runs the posted seek before the check.
        seekBar.setProgress(30000);
        presenter.onActionWithArgs(9, seekBar.getProgress(), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(presenter.getCurrentPosition() >= 30000);

        // lock: controls hide and stay hidden on tap until unlocked
        view.findViewById(R.id.btn_lock).performClick();
        // Locking hides the top bar at once.
        assertTrue(view.getUiParam().viewLocked);
        assertEquals(View.GONE, view.findViewById(R.id.player_top_bar).getVisibility());
        // While locked, asking the view to toggle its controls still leaves the top bar hidden.
        view.toggleControls(false);
        assertEquals(View.GONE, view.findViewById(R.id.player_top_bar).getVisibility());
        // Unlocking brings the top bar back.
        view.findViewById(R.id.btn_lock).performClick();
        assertFalse(view.getUiParam().viewLocked);
        assertEquals(View.VISIBLE, view.findViewById(R.id.player_top_bar).getVisibility());

        // auto-hide after 5 s
        view.showControlsAutoHide();
        // 5100 ms is just past the 5 s auto-hide delay.
        advance(5100);
        assertEquals(View.GONE, view.findViewById(R.id.player_top_bar).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void gesturesSeekAndSetVolumeAndTheGuideShowsOnce() throws Exception {
        // A 300-second clip, longer than the 120 s seek range, so the half-width drag below cannot
        // run into the end.
        File file = PlayerTestSupport.mediaFile("gesture.mp4", 300);
        ActivityController<FullscreenPlayerActivity> controller = launch(launchFullscreen(MediaItemFactory.fromPath(file.getPath())));
        BasicVodPlayerView view = controller.get().playerView;
        BasicVodPresenter presenter = controller.get().presenter;
        // first play shows the usage guide and clears its flag
        assertFalse(com.eltetix.app.common.util.PreferenceHelper.getMainPreferences(app)
                .getBoolean("vod_player_use_guide_can_show", true));

        // Measures and lays out the view at 1600x900 so the gesture view has a size that drag
        // distances are measured against.
        view.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1600, 900);
        View gestures = view.findViewById(R.id.player_gesture_view);
        int before = presenter.getCurrentPosition();
        // Horizontal drag along the middle row from x 200 to x 1000.
        drag(gestures, 200, 450, 1000, 450);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // 800 of 1600 px = half of the 120 s range
        assertTrue("seeked: " + presenter.getCurrentPosition(), presenter.getCurrentPosition() >= before + 59000);

        android.media.AudioManager am = (android.media.AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Starts the volume at 0, so any rise proves the drag changed it.
        am.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 0, 0);
        // Vertical drag up the right side, at x 1400 from y 800 to y 100.
        drag(gestures, 1400, 800, 1400, 100);
        assertTrue(am.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) > 0);

        // locked controls ignore move gestures
        view.setViewLock(true);
        // The locked drag is the same 800 px one that seeked about 60 s above; less than 5 s of
        // movement shows it was ignored.
        int locked = presenter.getCurrentPosition();
        drag(gestures, 200, 450, 1000, 450);
        assertTrue(presenter.getCurrentPosition() < locked + 5000);
        view.setViewLock(false);
        controller.pause().stop().destroy();

        // The second launch of the same file finds the guide flag already cleared.
        ActivityController<FullscreenPlayerActivity> second = launch(launchFullscreen(MediaItemFactory.fromPath(file.getPath())));
        View guideStub = second.get().playerView.findViewById(R.id.player_use_guide_view_stub);
        // A ViewStub leaves the hierarchy when it is inflated, so still finding it proves the
        // guide was not shown.
        assertNotNull("second time the guide stays un-inflated", guideStub);
        second.pause().stop().destroy();
    }

    /**
     * Sends ACTION_DOWN, ten ACTION_MOVE events 20 ms apart at evenly spaced points, then
     * ACTION_UP at 220 ms on the end point; for 200 to 1000 each step moves 80 px. Events go
     * straight to the target view and are handled synchronously.
     */
    private static void drag(View target, float x1, float y1, float x2, float y2) {
        long t = android.os.SystemClock.uptimeMillis();
        target.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            target.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        target.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void settingsPopupChangesAspectOnTheEngineAndVideoSize() throws Exception {
        // A 30-second clip for the settings popup checks.
        File file = PlayerTestSupport.mediaFile("menu.mp4", 30);
        ActivityController<FullscreenPlayerActivity> controller = launch(launchFullscreen(MediaItemFactory.fromPath(file.getPath())));
        BasicVodPlayerView view = controller.get().playerView;
        // Lays the view out 1600 px wide, so the 50 % size item below gives 800.
        view.layout(0, 0, 1600, 900);
        view.findViewById(R.id.iv_menu).performClick();
        // The popup opened by the menu button is read back from the application's shadow.
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        // The 50 % video size item sets the render view's width to half of 1600.
        popup.getContentView().findViewById(R.id.vod_player_menu_video_size_50).performClick();
        assertEquals(800, view.renderView.getLayoutParams().width);
        // The stretch choice is checked through the value "2" it leaves in the ui param's
        // sourceUrl.
        popup.getContentView().findViewById(R.id.vod_player_menu_video_adapter_stretch).performClick();
        assertEquals("2", view.getUiParam().sourceUrl);
        controller.pause().stop().destroy();
    }

    @Test
    public void oneVolumeKeyPressInTheSettingsPopupMovesTheVolumeOneStep() throws Exception {
        File file = PlayerTestSupport.mediaFile("keys.mp4", 30);
        ActivityController<FullscreenPlayerActivity> controller = launch(launchFullscreen(MediaItemFactory.fromPath(file.getPath())));
        BasicVodPlayerView view = controller.get().playerView;
        android.media.AudioManager am = (android.media.AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        am.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 7, 0); // 7 of 15: 46 %
        view.findViewById(R.id.iv_menu).performClick();
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        SeekBar voice = (SeekBar) popup.getContentView().findViewById(R.id.vod_player_menu_voice_pbar);
        // 7 of 15 is 46.67 %, shown as 46 on the popup's volume bar.
        assertEquals(46, voice.getProgress());

        // the popup's window lays out and its content takes the focus; one press (down, up) reaches it
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View window = popup.getContentView().getRootView();
        window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP));
        window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_VOLUME_UP));
        // After one press both the ui param's startOffset and the bar read 52.
        assertEquals("one step of 6.67 %", 52, view.getUiParam().startOffset);
        assertEquals(52, voice.getProgress());
        controller.pause().stop().destroy();
    }

    @Test
    public void missingFileShowsErrorPanelAndRetryReopens() throws Exception {
        // This file is never created before the launch, so the first open fails.
        File missing = new File(app.getCacheDir(), "gone.mp4");
        Intent started = launchFullscreen(MediaItemFactory.fromPath(missing.getPath()));
        // Built directly instead of through launch, because launch waits for playing and this open
        // never plays.
        ActivityController<FullscreenPlayerActivity> controller =
                Robolectric.buildActivity(FullscreenPlayerActivity.class, started).setup();
        final FullscreenPlayerActivity activity = controller.get();
        // Polls up to 5 s for the error message to be found and shown.
        assertTrue(await(5000, () -> activity.playerView.findViewById(R.id.tv_error_message) != null
                && activity.playerView.findViewById(R.id.tv_error_message).isShown()));
        // The presenter marks the open as failed.
        assertTrue(activity.presenter.failed);
        View retry = activity.playerView.findViewById(R.id.btn_retry);
        // The error panel shows the retry button.
        assertEquals(View.VISIBLE, retry.getVisibility());

        // the file appears; retry (action 5) opens it
        PlayerTestSupport.mediaFile("gone.mp4", 20);
        // Retry runs after the media file has been created, and the open must now reach playing
        // and clear the failed flag.
        retry.performClick();
        assertTrue(await(5000, () -> activity.presenter.isPlayingState()));
        assertFalse(activity.presenter.failed);
        controller.pause().stop().destroy();
    }

    @Test
    public void deniedContentUriShowsErrorPanelAndRetryOpensAgain() throws Exception {
        // Registers DeniedVideos under the authority "denied.videos", which the content URI below
        // names.
        Robolectric.setupContentProvider(DeniedVideos.class, "denied.videos");
        // another app's video/* VIEW intent whose provider refuses the open
        Intent started = new Intent(Intent.ACTION_VIEW);
        started.setDataAndType(Uri.parse("content://denied.videos/clip"), "video/mp4");
        // The intent names the activity class directly and is built without the launcher.
        started.setClass(app, FullscreenPlayerActivity.class);
        ActivityController<FullscreenPlayerActivity> controller =
                Robolectric.buildActivity(FullscreenPlayerActivity.class, started).setup();
        final FullscreenPlayerActivity activity = controller.get();
        assertTrue(await(5000, () -> activity.playerView.findViewById(R.id.tv_error_message) != null
                && activity.playerView.findViewById(R.id.tv_error_message).isShown()));
        // The first open reached the provider exactly once.
        assertEquals(1, DeniedVideos.opens);

        // retry asks the provider again (a granted open can't be closed under Robolectric on this JDK)
        activity.playerView.findViewById(R.id.btn_retry).performClick();
        // The retry reaches the provider a second time, and the presenter stays failed because the
        // provider refuses again.
        assertTrue(await(5000, () -> DeniedVideos.opens == 2 && activity.presenter.failed));
        controller.pause().stop().destroy();
    }

    /** Another app's provider: lists one video and refuses to open it. */
    public static class DeniedVideos extends android.content.ContentProvider {
        /**
         * Static so the test can read it after the activity opens the file; it is reset in
         * onCreate when the provider is created.
         */
        static int opens;

        @Override public boolean onCreate() { opens = 0; return true; }
        @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One row with a display name and a size, so metadata lookups succeed while the open
            // itself fails.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"_display_name", "_size"});
            cursor.addRow(new Object[]{"clip.mp4", 1024});
            return cursor;
        }
        @Override public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) {
            // Each open is counted before it throws, so refused attempts show in the count.
            opens++;
            throw new SecurityException("Permission Denial: " + uri);
        }
        /**
         * Reports video/mp4, the same type as the VIEW intent.
         */
        @Override public String getType(Uri uri) { return "video/mp4"; }
        /**
         * Write operations change nothing and report no rows.
         */
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void playHistoryIsSavedAtExitAndResumedNextTime() throws Exception {
        File file = PlayerTestSupport.mediaFile("history.mp4", 120);
        ActivityController<FullscreenPlayerActivity> first = launch(launchFullscreen(MediaItemFactory.fromPath(file.getPath())));
        // Plays 20 s, so the position saved at exit is at least 20000 ms.
        advance(20000);
        first.pause().stop().destroy();
        // Polls up to 5 s for the record stored under the file's path.
        assertTrue(await(5000, () -> DownloadRecordManager.getInstance().findByUri(file.getPath()) != null));
        PlayHistoryRecord record = DownloadRecordManager.getInstance().findByUri(file.getPath());
        assertTrue("saved position " + record.getPlaybackPosition(), record.getPlaybackPosition() >= 20000);
        // The record also keeps the full 120 s duration.
        assertEquals(120000, record.getDuration());

        // from the history list (a played local record), as HistoryVideoFragment starts it
        com.cyvolio.vodplayer.param.VodParam fromHistory = com.cyvolio.vodplayer.param.VodParam.fromRecord(record);
        fromHistory.videoFrom = "history_video";
        fromHistory.playType = 1;
        ActivityController<FullscreenPlayerActivity> second = launch(launchFullscreen(fromHistory));
        // The second launch from the record resumes at or after the saved 20 s.
        assertTrue(await(3000, () -> second.get().presenter.getCurrentPosition() >= 20000));
        // the seek bar spans the whole clip right after the resumed open
        assertEquals(120000, ((SeekBar) second.get().playerView.findViewById(R.id.skb_progress)).getMax());
        String toast = PlayerTestSupport.latestToastText();
        // The toast time in mm:ss form starting with "00:2" covers a resume point from 20 to 29 s.
        assertTrue(toast, toast != null && toast.startsWith("Resumed from 00:2"));
        second.pause().stop().destroy();
    }

    @Test
    public void remoteUrlAndVideoViewIntentOpenTheStream() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A zero-filled body sized as ten seconds at PlayerTestSupport's byte rate, so the
        // duration asserted below is 10000 ms.
        final byte[] body = new byte[(int) (10 * PlayerTestSupport.BYTES_PER_SECOND)];
        server.createContext("/v.mp4", exchange -> {
            // The length is sent in the headers before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
            ActivityController<FullscreenPlayerActivity> remote = launch(launchFullscreen(MediaItemFactory.fromPath(url)));
            assertEquals(10000, remote.get().presenter.getDuration());
            remote.pause().stop().destroy();

            // video/* VIEW intent as launch/jump's PlayerHandler forwards it
            Intent view = new Intent(Intent.ACTION_VIEW);
            view.setDataAndType(Uri.parse(url), "video/mp4");
            view.setClass(app, FullscreenPlayerActivity.class);
            // Marks the intent as coming from another app.
            view.putExtra("from", "other_app");
            ActivityController<FullscreenPlayerActivity> other = launch(view);
            // With no title given, the title shown is the URL's last path segment.
            assertEquals("v.mp4", ((TextView) other.get().playerView.findViewById(R.id.tv_title)).getText().toString());
            other.pause().stop().destroy();
        } finally {
            // Stopping in finally closes the server even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void unreachableUrlFailsToOpen() throws Exception {
        // Nothing is expected to listen on loopback port 1, so the connection fails.
        Intent started = launchFullscreen(MediaItemFactory.fromPath("http://127.0.0.1:1/none.mp4"));
        ActivityController<FullscreenPlayerActivity> controller =
                Robolectric.buildActivity(FullscreenPlayerActivity.class, started).setup();
        final FullscreenPlayerActivity activity = controller.get();
        // Any of three signs counts as failure: the failed flag, a nonzero error code, or the
        // error message being shown.
        assertTrue(await(10000, () -> activity.presenter.failed || activity.presenter.errorCode != 0
                || (activity.playerView.findViewById(R.id.tv_error_message) != null
                && activity.playerView.findViewById(R.id.tv_error_message).isShown())));
        // The engine's state reads 0, the same value the test uses when no player exists.
        assertEquals(0, activity.presenter.player == null ? 0 : activity.presenter.player.getState());
        controller.pause().stop().destroy();
    }

    @Test
    public void resolutionMenuSwitchesSourceAndKeepsThePosition() throws Exception {
        File low = PlayerTestSupport.mediaFile("v360.mp4", 120);
        File high = PlayerTestSupport.mediaFile("v720.mp4", 120);
        VodParam info = MediaItemFactory.fromPath(low.getPath());
        // Sets playType to 3 for this session's info.
        info.playType = 3;
        final java.util.List<com.cyvolio.vodplayer.playback.NestedMediaSource> children = new java.util.ArrayList<>();
        // An anonymous MediaSource acts as the sniffed page: format "sniff", size 3, and the list
        // of its children.
        com.cyvolio.vodplayer.playback.MediaSource page = new com.cyvolio.vodplayer.playback.MediaSource() {
            @Override public String getPath() { return ""; }
            @Override public String getUri() { return ""; }
            @Override public int getSize() { return 3; }
            @Override public String getFormat() { return "sniff"; }
            @Override public java.util.List<com.cyvolio.vodplayer.playback.NestedMediaSource> getChildren() { return children; }
        };
        // Two FileMediaSource children, labelled 360P and 720P, each pointing back to the page and
        // carrying the same info.
        for (File f : new File[]{low, high}) {
            FileMediaSource child = new FileMediaSource(f.getPath());
            child.setInfo(info);
            child.parent = page;
            child.label = f == low ? "360P" : "720P";
            children.add(child);
        }
        // a sniffed page's sources reach the player as a session, like SniffVideoDetailActivity's
        PlayerLaunchers.launchFullscreenItem(app, new com.eltetix.videobox.crack.player.PlaylistItems.Builder().addItem(children.get(0)).build());
        // The playlist launch's intent is taken from the shadow and started through launch.
        ActivityController<FullscreenPlayerActivity> controller = launch(shadowOf(app).getNextStartedActivity());
        BasicVodPresenter presenter = controller.get().presenter;
        // Plays 30 s before the switch, so keeping the position can be checked against a nonzero
        // value.
        advance(30000);
        int before = presenter.getCurrentPosition();

        controller.get().playerView.findViewById(R.id.tv_menu_resolution).performClick();
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        android.view.ViewGroup items = (android.view.ViewGroup) popup.getContentView().findViewById(R.id.radio_group);
        // The resolution popup has one item for each child.
        assertEquals(2, items.getChildCount());
        // Picks the second item, the 720P source.
        items.getChildAt(1).performClick();
        // Waits for the presenter to hold the 720P child, be playing again and not have dropped
        // back behind the earlier position.
        assertTrue(await(5000, () -> presenter.source == children.get(1) && presenter.isPlayingState()
                && presenter.getCurrentPosition() >= before));
        assertEquals(high.getPath(), presenter.source.getUri());
        // The manual choice is stored in the main preferences by its label.
        assertEquals("720P", com.eltetix.app.common.util.PreferenceHelper.getMainPreferences(app)
                .getString("vod_player_manual_selected_resolution", ""));
        controller.pause().stop().destroy();
    }

    @Test
    public void resumePositionRestartsNearTheEnd() {
        // A 60 s record for resumePositionOf, whose cutoff lies between 54 s and 56 s of a 60 s
        // clip.
        PlayHistoryRecord record = new PlayHistoryRecord();
        record.setDuration(60000);
        record.setPlaybackPosition(54000);
        // 54000 of 60000 is kept as the resume point.
        assertEquals(54000, PlayerLaunchers.resumePositionOf(record));
        record.setPlaybackPosition(56000);
        // 56000 of 60000, only 4 s from the end, restarts from 0.
        assertEquals(0, PlayerLaunchers.resumePositionOf(record));
        record.setDuration(0);
        // A zero duration also gives 0, whatever the saved position.
        assertEquals(0, PlayerLaunchers.resumePositionOf(record));
    }
}
