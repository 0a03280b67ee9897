/*
 * Drives ShareManager under Robolectric. A share is started from a bare Activity, and the Intent
 * it fires is read back from the shadow activity. One AppServer per class answers the share-link
 * request that video shares make. Before each case, TestEnv is initialized and the theme is
 * applied. Each case registers a fake share target package through StartupTestSupport before
 * sharing. The cases cover a direct text link, the picker dialog for files, a video link obtained
 * from the server, and copying the app's own APK for sharing.
 */
package com.xl.share;

import com.eltetix.videobox.app.StartupTestSupport;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.GridView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.settings.TestEnv;
import com.eltetix.videobox.share.ReportEventBuilder;
import com.eltetix.common.model.Video;
import com.xl.share.model.ShareFileInfo;
import com.xl.share.model.ShareInfo;
import com.xl.share.model.ShareUriInfo;
import com.xl.share.ui.ShareDialog;
import com.xl.share.ui.ShareTarget;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import server.AppServer;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    private static AppServer server;
    private Application app;
    private Activity activity;

    @BeforeClass
    public static void startServer() {
        server = StartupTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartupTestSupport.stopServer(server);
    }

    @Before
    public void setUp() throws Exception {
        // AppTheme is applied to both the application and the activity so that layouts inflated
        // from either context resolve the app's theme attributes.
        app = TestEnv.init();
        app.setTheme(R.style.AppTheme);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
    }

    @Test
    public void directLinkShareSendsTitleAndLinkToThePackage() throws Exception {
        // Registers a package that handles text/plain sends, so shareToPackage finds a target to
        // launch.
        StartupTestSupport.installShareTarget("com.whatsapp", "text/plain");
        ShareUriInfo info = ReportEventBuilder.newUrlEvent("https://store.example/app", "Get it", "me_share_app");

        // No listener is passed. The intent is read right after this call without waiting, so this
        // path must start the activity synchronously.
        ShareManager.getInstance().shareToPackage(activity, "com.whatsapp", info, null);

        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // The text extra is the title, a newline, then the URL.
        assertEquals("Get it\nhttps://store.example/app", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pickerForFilesOffersInstalledTargetsAndSendsTheFile() throws Exception {
        StartupTestSupport.installShareTarget("cn.xender", "*/*");
        File video = new File(app.getCacheDir(), "clip.mp4");
        video.createNewFile();
        ShareFileInfo info = new ShareFileInfo();
        info.title = "clip";
        // The file path is given both as the file to send and as the url of the report params.
        info.addFilePath(video.getPath());
        info.content = new ShareStats.ReportParams();
        info.content.url = video.getPath();
        final AtomicBoolean dismissed = new AtomicBoolean();

        ShareManager.getInstance().share(activity, info, new ShareManager.ShareResultListener() {
            @Override
            public void onSelected(ShareTarget shareTarget) {
            }

            @Override
            public void onDismiss() {
                dismissed.set(true);
            }
        });

        // share shows a picker dialog instead of launching directly; Robolectric's latest dialog
        // is that picker.
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.gv);
        // Xender is installed, "more" is always offered; the APK box shows for files.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("cn.xender", ((ShareTarget) grid.getAdapter().getItem(0)).packageName);
        assertEquals("more", ((ShareTarget) grid.getAdapter().getItem(1)).packageName);
        assertTrue(dialog.apkCheckBox.isShown());

        // Simulates a tap on the first grid cell, which is the Xender target.
        grid.performItemClick(null, 0, 0);

        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("cn.xender", sent.getPackage());
        // The file goes out as a file Uri in EXTRA_STREAM. Picking a target also dismisses the
        // dialog, which fires onDismiss.
        assertEquals(Uri.fromFile(video), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(dismissed.get());
    }

    @Test
    public void videoLinkShareAsksTheShareServerAndSendsItsLink() throws Exception {
        StartupTestSupport.installShareTarget("com.facebook.orca", "text/plain");
        Video video = new Video();
        video.id = "v42";
        video.title = "Cats";
        video.slate = "http://media.example/video/v42.mp4";
        ShareInfo info = ReportEventBuilder.newVideoEvent(video, "video_detail");

        ShareManager.getInstance().shareToPackage(activity, "com.facebook.orca", info, null);

        // A one-element array lets the anonymous Callable hand the found intent out, since
        // captured locals must be effectively final.
        final Intent[] sent = new Intent[1];
        // A video share first asks the server for a link, so the started activity is polled until
        // one appears.
        assertTrue(TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
                sent[0] = r == null ? null : r.intent;
                return sent[0] != null;
            }
        }));
        assertEquals("com.facebook.orca", sent[0].getPackage());
        // The text is a fixed prefix plus the link the server returned, not the slate URL of the
        // video.
        assertEquals("Watch on VideoBox\nhttp://m.app.example/s/1",
                sent[0].getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, server.shareLinks().size());
        // The share-link request names the platform; sharing to the Messenger package gives
        // messenger.
        assertEquals("messenger", server.shareLinks().get(0).get("platform_type"));
    }

    @Test
    public void installedApkIsCopiedForSharingUnderLabelAndVersion() throws Exception {
        File apk = new File(app.getCacheDir(), "base.apk");
        java.io.FileOutputStream out = new java.io.FileOutputStream(apk);
        // Four bytes are enough, since only the copy's name, folder and length are checked.
        out.write(new byte[]{'P', 'K', 3, 4});
        out.close();
        // Points the app's own package info at the fake APK and gives it a label and a version
        // code. These two values make up the copy's file name.
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        self.applicationInfo.sourceDir = apk.getPath();
        self.applicationInfo.labelRes = R.string.app_name;
        self.versionCode = 7;
        // Clearing apkPath first makes sure the await below sees only the result of this
        // initApkCopy call.
        ShareFiles.apkPath = null;

        ShareManager.initApkCopy(app);

        // The copy is made in the background, so apkPath is polled until it is set.
        assertTrue(TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShareFiles.apkPath != null;
            }
        }));
        File copy = new File(ShareFiles.apkPath);
        // The name is the label, an underscore, the versionCode, then .apk. The copy sits in a
        // folder named share and has the same byte length as the source.
        assertEquals("VideoBox_7.apk", copy.getName());
        assertEquals("share", copy.getParentFile().getName());
        assertEquals(apk.length(), copy.length());
    }
}
