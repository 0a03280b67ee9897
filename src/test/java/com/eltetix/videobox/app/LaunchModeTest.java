/*
 * Checks launch counting over simulated process starts. It resets two singletons by reflection and
 * runs AppManager.init2 again over the same stored preferences. Each test first writes the launch
 * count and the version code of the previous launch, so the result depends only on those values.
 * The LaunchGuard that init2 leaves behind exposes the launch mode, the started flag and claimKey.
 */
package com.eltetix.videobox.app;

import com.eltetix.app.common.util.PreferenceHelper;
import com.eltetix.videobox.launch.LaunchGuard;
import com.eltetix.x.common.app.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Launch counting in AppManager.init2: the first launch is mode 1, and only it may claim one-time keys. */
@RunWith(RobolectricTestRunner.class)
public class LaunchModeTest {

    /** Runs init2 as a fresh process start would, over the preferences as they are now. */
    private static LaunchGuard newProcessStart() throws Exception {
        // Clearing LaunchGuard's static instance and AppManager's initialized flag lets init2 run
        // again as in a new process. Without this, getInstance would return the guard from the
        // previous start.
        Field guard = LaunchGuard.class.getDeclaredField("instance");
        guard.setAccessible(true);
        guard.set(null, null);
        Field initialized = AppManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(AppManager.getInstance(), false);
        AppManager.getInstance().init2(StartupTestSupport.app());
        return LaunchGuard.getInstance();
    }

    @Test
    public void firstLaunchIsModeOneAndLaterLaunchesCountOn() throws Exception {
        PreferenceHelper prefs = PreferenceHelper.getMainPreferences(StartupTestSupport.app());
        // A count of 0 and a stored version of 0 model a fresh install before the first start.
        prefs.putInt("launch_pref_count", 0);
        prefs.putInt("launch_version_code", 0);

        LaunchGuard first = newProcessStart();
        assertEquals(1, first.launchMode);
        assertTrue(first.started);
        // After the first start the count is 1 and the current version is stored. The next start
        // therefore reads count 1 and the same version, which gives mode 2 and started false.
        assertEquals(1, prefs.getInt("launch_pref_count", -1));
        assertEquals(AppInfo.versionCode, prefs.getInt("launch_version_code", -1));
        assertTrue(first.claimKey("key_clipboard_scheme_uri"));
        assertFalse("a key is claimed once", first.claimKey("key_clipboard_scheme_uri"));

        LaunchGuard second = newProcessStart();
        assertEquals(2, second.launchMode);
        assertFalse("same version", second.started);
        assertFalse("only the first launch may claim", second.claimKey("key_clipboard_scheme_uri"));
    }

    @Test
    public void upgradeFromOldVersionWithoutCountStartsAtTwo() throws Exception {
        PreferenceHelper prefs = PreferenceHelper.getMainPreferences(StartupTestSupport.app());
        // versions up to 1700 counted from 1, so a missing count reads as 1
        StartupTestSupport.app().getSharedPreferences("basic_main_sp", android.content.Context.MODE_PRIVATE)
                .edit().remove("launch_pref_count").commit();
        // With the missing count read as 1, this start counts 2. A stored version lower than the
        // current one sets started.
        prefs.putInt("launch_version_code", 1500);

        LaunchGuard guard = newProcessStart();
        assertEquals(2, guard.launchMode);
        assertTrue("newer version than stored", guard.started);
    }
}
