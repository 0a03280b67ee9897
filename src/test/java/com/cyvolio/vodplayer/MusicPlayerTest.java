/*
 * Runs the music screen end to end under Robolectric. Each test builds MusicPlayerActivity from a
 * recorded intent (from MusicPlayerActivity.start, from PlayHelper for a downloaded file, or from
 * a plain ACTION_VIEW audio intent). It then polls with await, which idles the main looper until
 * the MusicPlayerController reaches the expected state. The clock is moved with advance, so a
 * track ends once the clock passes its length, and mediaFile sets that length from the file size.
 * Some tests also build MusicPlayService and call PlayerNotiReceiver directly to check the
 * notification and mini bar path against the same player.
 */
package com.cyvolio.vodplayer;

import com.eltetix.videobox.app.StartupTestSupport;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

import com.cyvolio.vodplayer.basic.MusicPlayerController;
import com.cyvolio.vodplayer.foreground.MusicPlayService;
import com.cyvolio.vodplayer.foreground.PlayerController;
import com.cyvolio.vodplayer.foreground.PlayerNotiReceiver;
import com.cyvolio.vodplayer.mini.MiniPlayerManager;
import com.cyvolio.vodplayer.mini.MiniPlayerView;
import com.cyvolio.vodplayer.param.VodParam;
import com.cyvolio.vodplayer.param.VodPlaylist;
import com.cyvolio.vodplayer.playlist.PlaylistNavigator;
import com.eltetix.app.common.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import server.AppServer;
import java.util.Collections;

import static com.cyvolio.vodplayer.PlayerTestSupport.advance;
import static com.cyvolio.vodplayer.PlayerTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 23 and 24: music player from its start, mini bar and the foreground notification. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    private Application app;
    /**
     * First track, 300 seconds long; open() puts it at index 0 of the playlist.
     */
    private File a;
    /**
     * Second track, 400 seconds long; the skip, wrap and dialog checks compare the player's source
     * URI with this file's path.
     */
    private File b;

    @Before
    public void setUp() throws Exception {
        // init also resets the database, so each test starts without rows left behind by an
        // earlier test.
        app = PlayerTestSupport.init();
        a = PlayerTestSupport.mediaFile("a.mp3", 300);
        b = PlayerTestSupport.mediaFile("b.mp3", 400);
    }

    @After
    public void tearDown() {
        // MiniPlayerManager is reached through getInstance, so its state outlives a single test;
        // release runs after every test, including one that fails midway.
        MiniPlayerManager.getInstance().release();
    }

    /**
     * Builds a local item from a file path and sets mediaType 1 and playType 1, unlike the online
     * test, which uses playType 3; the path is what playing later compares with the source URI.
     */
    private static VodParam music(File file) {
        VodParam param = MediaItemFactory.fromPath(file.getPath());
        param.mediaType = 1;
        param.playType = 1;
        return param;
    }

    /** Opens the music screen on a two-file playlist, the way PlayHelper opens downloaded music. */
    private ActivityController<MusicPlayerActivity> open() throws Exception {
        VodPlaylist playlist = new VodPlaylist(music(a));
        playlist.items.add(music(b));
        // Under Robolectric, start does not create the activity, it only records an intent; that
        // intent is read back and passed to buildActivity so the screen gets the same extras.
        MusicPlayerActivity.start(app, new PlaylistNavigator(playlist, (byte) 0));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MusicPlayerActivity> controller = Robolectric.buildActivity(MusicPlayerActivity.class, started).setup();
        MusicPlayerController player = controller.get().playerController;
        // setup runs the activity through resume, but playback starts later on the looper, so this
        // waits up to ten seconds of real time.
        assertTrue(await(10000, () -> player.isPlayingState()));
        return controller;
    }

    private static boolean playing(MusicPlayerController player, File file) {
        // Both parts are needed: a paused player on the right file, or a playing player still on
        // the old file, both count as not playing.
        return player.isPlayingState() && file.getPath().equals(player.source.getUri());
    }

    @Test
    public void playlistPlaysControlsAndFollowsRepeatModes() throws Exception {
        ActivityController<MusicPlayerActivity> controller = open();
        MusicPlayerActivity activity = controller.get();
        MusicPlayerController player = activity.playerController;
        assertTrue(playing(player, a));
        assertEquals("a.mp3", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // The same button toggles both ways, and each press needs a wait because the state change
        // arrives through the looper, not at once.
        activity.findViewById(R.id.btn_play_pause).performClick();
        assertTrue(await(2000, () -> player.isPausedState()));
        activity.findViewById(R.id.btn_play_pause).performClick();
        assertTrue(await(2000, () -> player.isPlayingState()));

        advance(2000);
        activity.findViewById(R.id.btn_skip_next).performClick();
        boolean nextOk = await(5000, () -> playing(player, b));
        assertTrue("next plays b", nextOk);

        // list mode: the end of the last track goes on to the first
        advance(401000);
        assertTrue("wraps to a", await(5000, () -> playing(player, a)));

        // repeat list -> one (kept in prefs): the end reopens the same track
        activity.findViewById(R.id.btn_repeat).performClick();
        // One press moves the mode from 0 to 1; the second assert checks that the mode is also
        // stored in the main preferences, with -1 meaning nothing was written.
        assertEquals(1, player.sourceWrapper.state);
        assertEquals(1, PreferenceHelper.getMainPreferences(app).getInt("vod_player_repeat_mode", -1));
        // a is 300 seconds long, so 301 seconds passes its end; in mode 1 the same file reopens
        // instead of moving on to b.
        advance(301000);
        assertTrue("repeats a", await(5000, () -> playing(player, a)));

        // one -> random -> list
        activity.findViewById(R.id.btn_repeat).performClick();
        // Presses cycle the mode 0, 1, 2 and back to 0, and 2 is the random mode that
        // randomModeNeverPicksTheCurrentTrack drives.
        assertEquals(2, player.sourceWrapper.state);
        activity.findViewById(R.id.btn_repeat).performClick();
        assertEquals(0, player.sourceWrapper.state);
        // Taking the activity through pause, stop and destroy ends the screen before the next test
        // builds its own.
        controller.pause().stop().destroy();
    }

    @Test
    public void onlineSongPlaysTheUrlTheServerGivesForTheChosenQuality() throws Exception {
        // Starts the local app server, and the finally block stops it even when an assertion
        // fails.
        AppServer hub = StartupTestSupport.startServer();
        try {
            // Selects the 320k bitrate beforehand, so the URL the player opens should be the
            // server's 320 variant of the song.
            PreferenceHelper.getMainPreferences(app).putString("vod_player_manual_selected_bitrate", "320k");
            VodParam song = new VodParam();
            song.resType = "song";
            song.resId = "s1";
            song.mediaType = 1;
            // The item has only a resource type and id and no path, so the player must get both
            // the title and the stream URL from the server.
            song.playType = 3;
            MusicPlayerActivity.start(app, new PlaylistNavigator(new VodPlaylist(song), (byte) 0));
            ActivityController<MusicPlayerActivity> controller =
                    Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            MusicPlayerController player = controller.get().playerController;
            // A one-element array lets the anonymous listener store a value; only the first call
            // with state 1 is kept, so the check sees the URI that was opened first.
            final String[] played = new String[1];
            player.addListener(new com.cyvolio.vodplayer.basic.PlayerListener() {
                @Override public void onPlayerStateChanged(int state) {
                    if (state == 1 && played[0] == null) played[0] = player.source.getUri();
                }
                @Override public void onPlayerProgress(int position, int duration) { }
                @Override public void onPlayerInfo(int code, int durationMs, Object obj) { }
                @Override public void onPlayerChanged(com.cyvolio.vodplayer.playback.MediaSource source) { }
            });
            assertTrue(await(15000, () -> played[0] != null));
            assertEquals("http://media.example/song/s1_320.mp3", played[0]);
            assertEquals("Blue Morning", song.title);
            assertEquals(2, player.source.getChildren().size());
            controller.pause().stop().destroy();
        } finally {
            StartupTestSupport.stopServer(hub);
        }
    }

    @Test
    public void playlistDialogTapPlaysTheTrack() throws Exception {
        ActivityController<MusicPlayerActivity> controller = open();
        MusicPlayerController player = controller.get().playerController;
        controller.get().findViewById(R.id.btn_playlist).performClick();
        // ShadowDialog tracks the latest dialog shown, so this reads the one the playlist button
        // opened.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.cyvolio.vodplayer.basic.music.MusicListDialog && dialog.isShowing());
        TextView count = (TextView) dialog.findViewById(R.id.music_list_title_count);
        assertEquals("(2)", count.getText().toString());
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) dialog.findViewById(R.id.recycler_view);
        // A detached RecyclerView creates no view holders until it is measured and laid out; a
        // 1000-pixel box fits both rows, so position 1, which is b, has a holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(await(5000, () -> playing(player, b)));
        controller.pause().stop().destroy();
    }

    @Test
    public void downloadedMusicFromMyFilesOpensTheMusicScreen() throws Exception {
        // Builds a download record for file a and passes it to PlayHelper the way the downloads
        // list would; the test expects this .mp3 to open MusicPlayerActivity.
        com.eltetix.common.database.model.DownloadInfo info = new com.eltetix.common.database.model.DownloadInfo();
        info.setLocalFileName(a.getPath());
        info.setUri("http://media.example/a.mp3");
        info.setTitle("a.mp3");
        com.eltetix.videobox.myfiles.download.util.PlayHelper.play(app,
                new com.eltetix.videobox.myfiles.download.task.DownloadTaskInfo(info), "download");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("music screen starts", started);
        assertEquals(MusicPlayerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MusicPlayerActivity> controller = Robolectric.buildActivity(MusicPlayerActivity.class, started).setup();
        MusicPlayerController player = controller.get().playerController;
        assertTrue(await(10000, () -> playing(player, a)));
        // Here the title is shown without the extension, while the playlist built by open() shows
        // a.mp3.
        assertEquals("a", ((TextView) controller.get().findViewById(R.id.tv_title)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void audioViewIntentPlaysTheFile() throws Exception {
        // A bare ACTION_VIEW intent with a file URI and the audio/mpeg type, aimed straight at the
        // activity, covers the entry that has only intent data and no playlist extra.
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(android.net.Uri.fromFile(a), "audio/mpeg");
        view.setClass(app, MusicPlayerActivity.class);
        ActivityController<MusicPlayerActivity> controller = Robolectric.buildActivity(MusicPlayerActivity.class, view).setup();
        MusicPlayerController player = controller.get().playerController;
        assertTrue(await(10000, () -> playing(player, a)));
        controller.pause().stop().destroy();
    }

    @Test
    public void randomModeNeverPicksTheCurrentTrack() {
        // Three empty items are enough, because only indices are checked.
        VodPlaylist playlist = new VodPlaylist(new VodParam());
        playlist.items.add(new VodParam());
        playlist.items.add(new VodParam());
        PlaylistNavigator navigator = new PlaylistNavigator(playlist, (byte) 0);
        // Twenty rounds give the random pick many chances to return the current index if it ever
        // could.
        navigator.setState(2);
        for (int i = 0; i < 20; i++) {
            int current = navigator.getCurrentIndex();
            assertTrue(navigator.moveToNext() != current);
        }
        // Back in mode 0, from index 2, the last of three, next wraps to 0, and previous from 0
        // wraps back to 2.
        navigator.setState(0);
        navigator.setCurrentIndex(2);
        assertEquals(0, navigator.moveToNext());
        assertEquals(2, navigator.moveToPrevious());
        assertEquals(3, navigator.getItemCount());
    }

    @Test
    public void repostedNotificationKeepsItsSize() throws Exception {
        ActivityController<MusicPlayerActivity> controller = open();
        MusicPlayerController player = controller.get().playerController;
        // Opening the screen records a start of MusicPlayService; building it from that intent and
        // running onStartCommand posts the notification with id 110.
        ServiceController<MusicPlayService> service =
                Robolectric.buildService(MusicPlayService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent toggle = new Intent("com.eltetix.videobox.ACTION_MINI_PLAYER_CLICK:play_pause").setClass(app, PlayerNotiReceiver.class);
        // Holds the size of the notification content view after each round of five pause and play
        // pairs; equal sizes show that repeated posts do not make the RemoteViews grow.
        int[] sizes = new int[2];
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 5; i++) {
                new PlayerNotiReceiver().onReceive(app, toggle);
                assertTrue(await(2000, () -> player.isPausedState()));
                new PlayerNotiReceiver().onReceive(app, toggle);
                assertTrue(await(2000, () -> player.isPlayingState()));
            }
            Parcel parcel = Parcel.obtain();
            // contentView is a RemoteViews, and writing it to a Parcel gives a measure of how much
            // it carries.
            shadowOf(nm).getNotification(110).contentView.writeToParcel(parcel, 0);
            sizes[round] = parcel.dataSize();
            parcel.recycle();
        }
        assertEquals(sizes[0], sizes[1]);
        controller.pause().stop().destroy();
        service.destroy();
    }

    @Test
    public void notificationButtonsAndMiniBarControlTheSamePlayer() throws Exception {
        ActivityController<MusicPlayerActivity> controller = open();
        MusicPlayerController player = controller.get().playerController;

        // the foreground service the player starts, with its notification
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(MusicPlayService.class.getName(), serviceIntent.getComponent().getClassName());
        ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class, serviceIntent).create().startCommand(0, 1);
        // The shadow service records the notification passed to startForeground.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(110, shadowOf(service.get()).getLastForegroundNotificationId());

        // notification buttons: play/pause toggles, next skips
        Intent toggle = new Intent("com.eltetix.videobox.ACTION_MINI_PLAYER_CLICK:play_pause").setClass(app, PlayerNotiReceiver.class);
        new PlayerNotiReceiver().onReceive(app, toggle);
        assertTrue(await(2000, () -> player.isPausedState()));
        new PlayerNotiReceiver().onReceive(app, toggle);
        assertTrue(await(2000, () -> player.isPlayingState()));
        advance(2000);
        // This intent has no setClass, so only the action string tells the receiver what to do.
        new PlayerNotiReceiver().onReceive(app, new Intent("com.eltetix.videobox.ACTION_MINI_PLAYER_CLICK:skip_next"));
        assertTrue(await(5000, () -> playing(player, b)));

        // leaving the screen hands the player to the mini bar
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Back is pressed with a faked task list of one task holding two activities, and in that
        // case the test expects the player to move to the mini bar.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 2;
        shadowOf(am).setTasks(Collections.singletonList(task));
        controller.get().onBackPressed();
        assertTrue(MiniPlayerManager.getInstance().hasMusicPlayer());
        assertTrue(PlayerController.getInstance().isPlaying());
        controller.pause().stop().destroy();
        // Destroying the screen must leave playback running, because the mini bar now holds the
        // player.
        assertTrue("keeps playing", player.isPlayingState());

        // a screen that carries the bar (My favourites) shows it on resume, through the app's tracker
        Activity host = Robolectric.buildActivity(com.eltetix.videobox.main.library.favorite.MyFavoriteActivity.class).setup().get();
        MiniPlayerView mini = MiniPlayerManager.getInstance().miniPlayer;
        assertTrue(mini != null && mini.attached);
        assertEquals("b.mp3", ((TextView) mini.miniRoot.findViewById(R.id.tv_title)).getText().toString());
        mini.miniRoot.findViewById(R.id.btn_play_pause).performClick();
        assertTrue(await(2000, () -> player.isPausedState()));
        mini.miniRoot.findViewById(R.id.btn_play_pause).performClick();
        assertTrue(await(2000, () -> player.isPlayingState()));

        // tapping the title reopens the music screen on the same player
        mini.miniRoot.findViewById(R.id.tv_title).performClick();
        Intent reopen = shadowOf(host).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), reopen.getComponent().getClassName());
        // The extra marks that the screen was opened from the mini bar; the new screen is expected
        // to reuse the same controller instance and clear the mini bar's hold on it.
        assertTrue(reopen.getBooleanExtra("transition_form_mini_player", false));
        ActivityController<MusicPlayerActivity> again = Robolectric.buildActivity(MusicPlayerActivity.class, reopen).setup();
        assertTrue(again.get().playerController == player);
        assertFalse(MiniPlayerManager.getInstance().hasMusicPlayer());
        again.pause().stop().destroy();
        service.destroy();
    }
}
