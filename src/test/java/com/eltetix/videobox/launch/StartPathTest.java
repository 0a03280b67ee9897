/*
 * Drives the app's start through Robolectric against the AppServer that StartupTestSupport starts
 * once for the class. The launcher intent is resolved and LaunchActivity is built; the Intent it
 * starts is read with nextStarted and then used to build MainActivity. The first test switches
 * bottom-nav tabs and sends back keys, checking fragment visibility and the exit toast. The second
 * follows LaunchActivity's storage permission request through a denied and then a granted result.
 * The server has to be running before any activity is built.
 */
package com.eltetix.videobox.launch;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.app.StartupTestSupport;
import com.eltetix.videobox.main.MainActivity;
import com.eltetix.videobox.main.MainTabFragment;
import com.eltetix.videobox.main.bottomnav.BottomNavLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

import static com.eltetix.videobox.app.StartupTestSupport.app;
import static com.eltetix.videobox.app.StartupTestSupport.await;
import static com.eltetix.videobox.app.StartupTestSupport.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: launcher intent -> LaunchActivity (permissions) -> MainActivity; Home/Me tabs; back twice exits. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * Shared by both tests: set in startServer and handed back to StartupTestSupport.stopServer
     * after the last test.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = StartupTestSupport.startServer();
        // no splash ad, so the launch goes straight to Main
        server.putConfigSection("launch_event", null);
    }

    @AfterClass
    public static void stopServer() {
        StartupTestSupport.stopServer(server);
    }

    @Test
    public void launcherIntentReachesMainWithTabsAndBackTwiceExits() throws Exception {
        // Granted first so this test does not stop at the permission request that the second test
        // checks.
        StartupTestSupport.grantStorage();
        Application app = app();
        // Resolved from the package manager the way a launcher would, so the assertion below also
        // checks which activity the manifest's launcher entry names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        final Intent[] main = new Intent[1];
        // await keeps calling the lambda until it returns true, which is why the started Intent is
        // kept in a one-element array the lambda can write to.
        assertTrue(await(() -> (main[0] = nextStarted()) != null));
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // Main is built from the exact Intent LaunchActivity sent, so whatever it carried reaches
        // MainActivity as in a real start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
        BottomNavLayout nav = activity.findViewById(R.id.bottom_nav_container);
        assertEquals("home", nav.getCheckedItemTag());
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("home");
        assertTrue(home instanceof MainTabFragment);
        assertTrue(home.isVisible());

        // The click goes through the nav's own item view, so the tab switch runs the same listener
        // a tap would. The transaction it queues is only applied by the next line.
        nav.navState.navItems.get("me").performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment me = activity.getSupportFragmentManager().findFragmentByTag("me");
        assertNotNull(me);
        assertEquals("com.eltetix.videobox.main.library.MeTabFragment", me.getClass().getName());
        assertTrue(me.isVisible());
        assertTrue(home.isHidden());

        // One ACTION_DOWN event is reused for all three presses, and only onKeyDown is called,
        // never a key-up.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // back on Me returns to Home
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("home", nav.getCheckedItemTag());
        assertTrue(home.isVisible());
        assertFalse(activity.isFinishing());

        // first back on Home only warns, the second within 2 s exits
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The toast has a custom view, so its message is read from the xl_toast_txt TextView.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.xl_toast_txt);
        assertEquals(app.getString(R.string.main_tap_again_exit_app), toast.getText().toString());
        assertFalse(activity.isFinishing());
        // Sent straight after the first press, well inside the 2 s window, so the activity must
        // now be finishing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsAreAskedAndTheGrantCallbackContinuesTheLaunch() throws Exception {
        // Storage is not granted here, so LaunchActivity requests both storage permissions itself
        // during setup.
        Application app = app();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, asked);
        // Runs the main looper 300 ms ahead so that any delayed start would already have fired
        // before the check below.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertNull("no start before the permissions", nextStarted());

        // denied: the required-permission dialog explains and offers to ask again
        activity.onRequestPermissionsResult(100, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // With both permissions denied, the launch does not go on, and RequiredPermissionDialog is
        // the latest dialog shown.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.eltetix.videobox.launch.permission.RequiredPermissionDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());

        // granted: the helper calls onLaunchReady, which leads to Main
        StartupTestSupport.grantStorage();
        // Same request code and permission array as the denied call. The grant was also made in
        // the app first, so a later permission check agrees with this result.
        activity.onRequestPermissionsResult(100, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        final Intent[] main = new Intent[1];
        assertTrue(await(() -> (main[0] = nextStarted()) != null));
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
    }
}
