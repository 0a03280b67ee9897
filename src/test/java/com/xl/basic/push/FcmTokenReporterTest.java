/*
 * Runs FcmTokenReporter against a local AppServer that is started once for the class. It checks
 * that a real token reaches the server once, that the extra empty-token call adds no registration,
 * and that the reported flag is stored in push preferences under the token joined with the device
 * id.
 */
package com.xl.basic.push;

import com.eltetix.videobox.app.StartupTestSupport;

import com.eltetix.videobox.settings.TestEnv;
import com.eltetix.x.common.app.AppInfo;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.AppServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FcmTokenReporterTest {
    /**
     * Shared by every test in the class; startServer creates it and stopServer shuts it down.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = StartupTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartupTestSupport.stopServer(server);
    }

    @Test
    public void tokenIsRegisteredOnceAndMarkedReported() throws Exception {
        final String token = FirebaseInstanceId.getInstance().getToken();
        new FcmTokenReporter().reportToken(token);
        new FcmTokenReporter().reportToken("");

        // The preference key the reporter sets is the token, an underscore, then the device id.
        final String key = token + "_" + AppInfo.getCurrentDeviceId();
        // The flag is polled with TestEnv.await because it may be set after reportToken returns.
        // The server's token list is checked only once the flag is seen.
        assertTrue(TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PushPrefsManager.SingletonHolder.getInstance().pushStorage.preferences.getBoolean(key, false);
            }
        }));
        assertEquals(1, server.tokens().size());
        assertEquals(token, server.tokens().get(0).get("token"));
    }
}
