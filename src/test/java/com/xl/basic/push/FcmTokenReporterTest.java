package com.xl.basic.push;

import com.eltetix.videobox.app.StartupTestSupport;

import android.app.Application;

import com.eltetix.videobox.settings.TestEnv;
import com.eltetix.x.common.app.AppInfo;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import server.AppServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FcmTokenReporterTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = StartupTestSupport.startServer();
        TestEnv.init();
    }

    @After
    public void tearDown() {
        StartupTestSupport.stopServer(server);
    }

    @Test
    public void tokenIsRegisteredOnceAndMarkedReported() throws Exception {
        final String token = FirebaseInstanceId.getInstance().getToken();
        new FcmTokenReporter().reportToken(token);
        new FcmTokenReporter().reportToken("");

        final String key = token + "_" + AppInfo.getCurrentDeviceId();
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
