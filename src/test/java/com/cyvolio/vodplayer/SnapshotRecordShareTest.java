/*
 * Drives the fullscreen player under Robolectric to check two things: that a snapshot and a
 * recorded clip each start VodShareActivity with the extras it needs, and that the share screen
 * passes the file on, either through a system chooser or through an upload to the share hub. Every
 * player test goes through playing(), which creates a media file, launches the player and waits
 * until it plays. The two hub tests start the server from StartupTestSupport and stop it in
 * finally. They then read back what it received through hubShares() and s3Object().
 */
package com.cyvolio.vodplayer;

import com.eltetix.videobox.app.StartupTestSupport;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.cyvolio.vodplayer.basic.RecordControlPanel;
import com.cyvolio.vodplayer.share.VodShareActivity;
import com.xl.basic.share.StringPair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static com.cyvolio.vodplayer.PlayerTestSupport.advance;
import static com.cyvolio.vodplayer.PlayerTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: snapshot and record from the video player to the share screen. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotRecordShareTest {
    /**
     * Set before every test from PlayerTestSupport.init(). playing() launches the player through
     * it, and the tests read from its shadow the activities and services the app started.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = PlayerTestSupport.init();
    }

    /**
     * PlayerLaunchers only issues a start intent, so this takes that intent back from the shadow
     * Application and builds the activity from it with setup(). It then polls through await, with
     * a limit of 10000, until the presenter reports the playing state, and fails the assertion if
     * it never does. The caller owns the returned controller and ends it with pause, stop and
     * destroy before it builds another activity.
     */
    private ActivityController<FullscreenPlayerActivity> playing(String name) throws Exception {
        File file = PlayerTestSupport.mediaFile(name, 60);
        PlayerLaunchers.launchFullscreen(app, MediaItemFactory.fromPath(file.getPath()));
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<FullscreenPlayerActivity> controller =
                Robolectric.buildActivity(FullscreenPlayerActivity.class, started).setup();
        FullscreenPlayerActivity activity = controller.get();
        assertTrue(await(10000, () -> activity.presenter.isPlayingState()));
        // The controls must be showing for the snapshot and record buttons to be visible and
        // clickable; the snapshot test asserts VISIBLE right after this.
        activity.playerView.showControls();
        return controller;
    }

    /**
     * The snapshot button must show a preview, and a click on the preview must start
     * VodShareActivity with share_type type_snapshot and the path of a non-empty JPEG. The share
     * screen is then built from that same intent. Its More item must start an ACTION_CHOOSER whose
     * wrapped send intent streams the picture as a content URI from the XLFileProvider authority,
     * with a path ending in the JPEG's file name.
     */
    @Test
    public void snapshotSavesTheFrameAndOpensTheShareScreenWhoseMoreSendsTheFile() throws Exception {
        ActivityController<FullscreenPlayerActivity> controller = playing("snap.mp4");
        FullscreenPlayerActivity activity = controller.get();
        View snapshotButton = activity.playerView.findViewById(R.id.btn_snapshot);
        assertEquals(View.VISIBLE, snapshotButton.getVisibility());
        snapshotButton.performClick();
        View preview = activity.playerView.findViewById(R.id.layout_snapshot);
        assertTrue("preview shows", await(5000, () -> preview.getVisibility() == View.VISIBLE));

        preview.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(VodShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("type_snapshot", share.getStringExtra("share_type"));
        File jpeg = new File(share.getStringExtra("snapshot_file_path"));
        assertTrue(jpeg.isFile() && jpeg.length() > 0);
        controller.pause().stop().destroy();

        ActivityController<VodShareActivity> shareScreen = Robolectric.buildActivity(VodShareActivity.class, share).setup();
        VodShareActivity screen = shareScreen.get();
        GridView grid = (GridView) screen.findViewById(R.id.share_item_list);
        ListAdapter adapter = grid.getAdapter();
        // Keeps the last index whose StringPair label is More. If no item matches, more stays -1
        // and the click below goes to position -1.
        int more = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("More".equals(((StringPair) adapter.getItem(i)).first)) {
                more = i;
            }
        }
        grid.performItemClick(grid, more, more);
        // The one-slot array lets the lambda store what it polls, because a lambda may only
        // capture effectively final locals. Each poll takes an intent off the shadow's queue, so
        // the one that ends the wait is the one checked below.
        final Intent[] chooser = new Intent[1];
        assertTrue(await(5000, () -> (chooser[0] = shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.eltetix.videobox.XLFileProvider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(jpeg.getName()));
    }

    /**
     * The record button must set the presenter recording and show the record bar. advance moves
     * the clock: 2000 keeps the done button disabled, a total of 3500 enables it, and a total of
     * 10500 finds the recording already stopped without any click. The share intent must then
     * carry type_record, a duration of exactly 10000, and a non-empty clip whose parent directory
     * path ends in record.
     */
    @Test
    public void recordKeepsThreeToTenSecondsAndOpensTheShareScreenInRecordMode() throws Exception {
        ActivityController<FullscreenPlayerActivity> controller = playing("rec.mp4");
        FullscreenPlayerActivity activity = controller.get();
        RecordControlPanel panel = activity.playerView.getRecordShareControl();
        activity.playerView.findViewById(R.id.btn_record).performClick();
        assertTrue(activity.presenter.isRecording());
        assertEquals(View.VISIBLE, activity.playerView.findViewById(R.id.layout_record_bar).getVisibility());

        // under 3 s the clip can't be finished yet
        advance(2000);
        assertFalse(activity.playerView.findViewById(R.id.iv_record_done).isEnabled());
        advance(1500);
        assertTrue(activity.playerView.findViewById(R.id.iv_record_done).isEnabled());

        // at 10 s the recording stops by itself and the share screen opens with the clip
        advance(7000);
        assertFalse(activity.presenter.isRecording());
        // Another 300 is advanced before the started intent is read, so the clock has moved 10800
        // in all. The duration extra must still equal the 10000 limit, not the time that passed.
        advance(300);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertNotNull(share);
        assertEquals("type_record", share.getStringExtra("share_type"));
        assertEquals(10000L, share.getLongExtra("extra_key_video_record_duration", 0));
        File clip = new File(share.getStringExtra("rocord_file_path"));
        assertTrue(clip.isFile() && clip.length() > 0);
        assertTrue(clip.getParentFile().getPath().endsWith("record"));
        controller.pause().stop().destroy();
    }

    /**
     * Calls ShareApi.shareToServer directly, with no screen involved, and expects onSuccess to
     * deliver the hub's share link. onError also stores a non-null text, so the wait ends on
     * either outcome and the equality check then tells them apart. The first share the server
     * recorded must carry the cover key as pic, the video key as play_url and the target name as
     * share_to.
     */
    @Test
    public void shareHubTurnsAnUploadedClipIntoALink() throws Exception {
        server.AppServer hub = StartupTestSupport.startServer();
        try {
            final String[] link = new String[1];
            com.xl.basic.share.ShareApi.shareToServer("clip", "KEY1.mp4", "KEY0.jpg", 2, "http://dl.example/v.mp4", "http://page.example/v",
                    "whatsapp", new com.xl.basic.share.upload.UploadManager.UploadCallback() {
                        @Override public void onSuccess(String shareUrl) { link[0] = shareUrl; }
                        @Override public void onProgress(float progress) { }
                        @Override public void onError(int statusCode, int errorType) { link[0] = "error " + errorType; }
                    });
            assertTrue(await(10000, () -> link[0] != null));
            assertEquals("http://api.sharehub.example/share/1", link[0]);
            // Index 0 is read because this test makes a single share.
            java.util.Map<String, Object> sent = hub.hubShares().get(0);
            assertEquals("KEY0.jpg", sent.get("pic"));
            assertEquals("KEY1.mp4", sent.get("play_url"));
            assertEquals("whatsapp", sent.get("share_to"));
        } finally {
            StartupTestSupport.stopServer(hub);
        }
    }

    /**
     * Runs the whole path from a snapshot to an upload-backed send. The snapshot steps of the
     * first test give the JPEG, and the player is torn down before the share screen is built.
     * Clicking the grid item labelled with the installed package starts TransferService through
     * the Application, and the test then runs that service by hand. Afterwards the hub must have a
     * share whose pic key ends in .jpg, and the example-share-uploads object under that key must
     * match the JPEG byte for byte. The final ACTION_SEND must target the same package, with text
     * ending in the hub link.
     */
    @Test
    public void whatsappShareUploadsTheSnapshotToS3AndSendsTheHubLink() throws Exception {
        server.AppServer hub = StartupTestSupport.startServer();
        try {
            // Registers a package that accepts any MIME type, so the share grid can list an item
            // labelled with that package name; the loop below looks for that label.
            StartupTestSupport.installShareTarget("com.whatsapp", "*/*");

            ActivityController<FullscreenPlayerActivity> controller = playing("upload.mp4");
            FullscreenPlayerActivity activity = controller.get();
            activity.playerView.findViewById(R.id.btn_snapshot).performClick();
            View preview = activity.playerView.findViewById(R.id.layout_snapshot);
            assertTrue(await(5000, () -> preview.getVisibility() == View.VISIBLE));
            preview.performClick();
            Intent share = shadowOf(activity).getNextStartedActivity();
            File jpeg = new File(share.getStringExtra("snapshot_file_path"));
            controller.pause().stop().destroy();

            VodShareActivity screen = Robolectric.buildActivity(VodShareActivity.class, share).setup().get();
            GridView grid = (GridView) screen.findViewById(R.id.share_item_list);
            int target = -1;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if ("com.whatsapp".equals(((StringPair) grid.getAdapter().getItem(i)).first)) {
                    target = i;
                }
            }
            grid.performItemClick(grid, target, target);

            // TransferUtility hands the upload to its service, which runs it against the stand-in
            final Intent[] service = new Intent[1];
            // Robolectric only records service starts, so each poll takes one off the queue. The
            // wait ends on the first start whose class name ends in TransferService.
            assertTrue(await(10000, () -> (service[0] = shadowOf(app).getNextStartedService()) != null
                    && service[0].getComponent().getClassName().endsWith("TransferService")));
            // startCommand(0, 1) passes no flags and start id 1. This runs the recorded transfer
            // in the test process, and that run leads to the hub post and the send intent awaited
            // next.
            Robolectric.buildService(com.amazonaws.mobileconnectors.s3.transferutility.TransferService.class, service[0])
                    .create().startCommand(0, 1);
            final Intent[] send = new Intent[1];
            // The longer limit covers the upload, the hub request and the send, which all follow
            // the service start.
            assertTrue(await(30000, () -> (send[0] = shadowOf(screen).getNextStartedActivity()) != null));

            java.util.Map<String, Object> posted = hub.hubShares().get(0);
            String key = (String) posted.get("pic");
            assertTrue(key.endsWith(".jpg"));
            assertEquals("whatsapp", posted.get("share_to"));
            byte[] stored = hub.s3Object("example-share-uploads", key);
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(jpeg.toPath()), stored));
            assertEquals(Intent.ACTION_SEND, send[0].getAction());
            assertEquals("com.whatsapp", send[0].getPackage());
            assertTrue(send[0].getStringExtra(Intent.EXTRA_TEXT).endsWith("http://api.sharehub.example/share/1"));
        } finally {
            StartupTestSupport.stopServer(hub);
        }
    }

    /**
     * Cancelling after 4000 of recording must stop it, delete every record*.mp4 file in
     * VideoScreenshotSaver's record directory and start no activity. The files are listed before
     * the cancel so each one can be checked afterwards. Requiring at least one shows the clip file
     * already exists while recording runs.
     */
    @Test
    public void cancelledRecordingDeletesTheClip() throws Exception {
        ActivityController<FullscreenPlayerActivity> controller = playing("cancel.mp4");
        FullscreenPlayerActivity activity = controller.get();
        activity.playerView.findViewById(R.id.btn_record).performClick();
        advance(4000);
        File[] before = new File(com.cyvolio.vodplayer.share.VideoScreenshotSaver.getRecordPath(app)).listFiles(
                (dir, name) -> name.startsWith("record") && name.endsWith(".mp4"));
        assertTrue(before.length > 0);
        activity.playerView.findViewById(R.id.tv_record_cancel).performClick();
        assertFalse(activity.presenter.isRecording());
        for (File f : before) {
            assertFalse(f.exists());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();
    }
}
