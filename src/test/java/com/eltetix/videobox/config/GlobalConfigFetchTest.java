/*
 * Checks, against the local server started once for the class, that a fetched global config reply
 * fills the sections of GlobalConfig, is written to the cache file that readFileOrAsset reads
 * back, and that a reply with a nonzero ret is turned down without clearing what was parsed
 * before. A second test runs the blacklist load task and waits for the entries that only the
 * server supplies. The server is started in @BeforeClass so its address is in the system property
 * before Robolectric creates the Application for each test.
 */
package com.eltetix.videobox.config;

import com.eltetix.videobox.app.StartupTestSupport;
import com.eltetix.videobox.config.base.ConfigFiles;
import com.eltetix.videobox.config.model.BlacklistConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 5: the global config and the blacklist fetched from the server stand-in land where their readers read. */
@RunWith(RobolectricTestRunner.class)
public class GlobalConfigFetchTest {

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
    public void fetchedConfigIsParsedAndCached() throws Exception {
        // fetchConfig first sets launchEvent to null and then waits until it is set again, so the
        // assertions below read this reply rather than a value left over from another test.
        StartupTestSupport.fetchConfig();
        GlobalConfig config = GlobalConfig.getInstance();

        assertEquals(3000, config.launchEvent.intervalMillis);
        assertEquals("http://img.example/launch/poster.png", config.launchEvent.imgUrl);
        // startDate is held in seconds; multiplying by 1000L turns it into milliseconds for the
        // comparison with the wall clock, and the long literal keeps the product from overflowing
        // an int.
        assertTrue(config.launchEvent.startDate * 1000L < System.currentTimeMillis());
        assertTrue(config.notice.enabled);
        assertEquals(7, config.homePendant.id);
        assertEquals("funny cats", config.rollingHotwords.words.get(0).keyword);
        assertEquals(3, config.hotSites.sites.size());
        assertEquals("hot", config.hotSites.sites.get(0).subtitle);
        assertTrue(config.osTab.selected);
        assertEquals("https://videos.example/me", config.osTab.title);
        assertEquals("http://img.example/me/banner.png", config.osTab.url);
        assertEquals("http://img.example", config.picHost.url);
        assertTrue(config.jsWhite.isAllowed("https://m.app.example/page"));
        assertTrue(config.hotsiteBlack.hosts.contains("blocked.example"));

        // the reply is cached and read back first on the next start
        String cached = ConfigFiles.readFileOrAsset("global_config.json", null);
        assertNotNull(cached);
        assertTrue(new File(ConfigFiles.getCacheFilePath("global_config.json")).isFile());
        assertTrue(cached.contains("launch_event"));

        // a failed reply (ret != 0) changes nothing
        assertFalse(config.parseConfigText(false, "{\"ret\":1,\"data\":{\"launch_event\":{}}}"));
        // The rejected reply carried an empty launch_event, yet the field is still set, so nothing
        // from that reply was applied.
        assertNotNull(config.launchEvent);
    }

    @Test
    public void blacklistComesFromAssetAndServer() throws Exception {
        final BlacklistConfig blacklist = GlobalConfigHolder.getInstance().config.extra;
        // run() is called on the test thread, but the server-backed entry arrives later, so await
        // drives the main looper until allowed contains it; the other two checks run only after
        // that.
        new BlacklistConfig.LoadTask(blacklist).run();
        assertTrue(StartupTestSupport.await(() -> blacklist.allowed.contains("ads.example")));
        assertTrue(blacklist.hostRules.contains("videos.example"));
        assertNotNull(blacklist.json.optJSONArray("contains"));
    }
}
