/*
 * Tests the IP check against the local server: returning MainActivity to the foreground or
 * broadcasting a connectivity change makes the app ask the server, whose check count the tests
 * compare before and after. A blocked address sets ThunderApplication.ipForbidden and
 * IpLimitManager.ipBlocked and shows a dialog that cannot be cancelled; an allowed one leaves both
 * flags false. The blocked state on the server and the static flags are reset after each test.
 */
package com.eltetix.videobox.iplimit;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.app.StartupTestSupport;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.main.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

import static com.eltetix.videobox.app.StartupTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 4: the IP check on each return to the foreground; "ip forbidden" shows the dialog whose button exits. */
@RunWith(RobolectricTestRunner.class)
public class IpLimitTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = StartupTestSupport.startServer();
        server.putConfigSection("launch_event", null);
    }

    @AfterClass
    public static void stopServer() {
        StartupTestSupport.stopServer(server);
    }

    @After
    public void reset() {
        // The block on the server, the open dialog and the static flags all outlive a test, so
        // each is cleared here or the next test would start blocked.
        server.unblockAddress("127.0.0.1");
        IpLimitManager.dismissDialog();
        IpLimitManager.resetState();
    }

    @Test
    public void blockedAddressGetsTheExitDialogOnReturnToForeground() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(StartupTestSupport.app(), MainActivity.class)).setup();
        // to the background and back: the return to the foreground checks the address
        main.pause().stop();
        // The address is blocked while the activity is stopped, and the count is read before
        // restart, so only a check made on the return to the foreground can raise it.
        server.blockAddress("127.0.0.1");
        int checks = server.ipCheckCount();
        main.restart().start().resume();

        // All three have to hold together: a new check reached the server, and both the
        // application flag and the manager flag are set.
        assertTrue(await(() -> server.ipCheckCount() > checks && ThunderApplication.ipForbidden
                && IpLimitManager.ipBlocked));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.dlg_content);
        assertEquals(main.get().getString(R.string.ip_limit_error), content.getText().toString());
        assertFalse("the dialog cannot be cancelled", shadowCancelable(dialog));

        // its only button closes the app
        dialog.findViewById(R.id.dlg_confirm_btn).performClick();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void allowedAddressIsLeftAloneAndNetworkChangeChecksAgain() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(StartupTestSupport.app(), MainActivity.class)).setup();
        int checks = server.ipCheckCount();
        StartupTestSupport.app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertTrue(await(() -> server.ipCheckCount() > checks));
        // The sleep plus one await pass (which idles the main looper for 50 ms before its
        // condition returns true) gives the reply to the check time to be handled before the flags
        // are read.
        Thread.sleep(200);
        StartupTestSupport.await(() -> true);
        assertFalse(ThunderApplication.ipForbidden);
        assertFalse(IpLimitManager.ipBlocked);
    }

    private static boolean shadowCancelable(Dialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).isCancelable();
    }
}
