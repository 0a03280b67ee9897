/*
 * Robolectric tests of two settings screens. The clear-cache row leads to ClearCacheActivity,
 * whose radio buttons write a byte limit into SettingsPrefs. The about screen shows the name and
 * version, and its email row sends a mailto intent. Each test sets the app theme first, then
 * prepares the device: either a 4 KB file in the player's cache directory, or a mail app
 * registered for ACTION_SENDTO with the mailto scheme.
 */
package com.eltetix.videobox.settings;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvolio.vodplayer.prefs.PlayerPrefs;
import com.eltetix.videobox.R;
import com.eltetix.videobox.settings.about.AboutActivity;
import com.eltetix.videobox.settings.cachecleaner.ClearCacheActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void clearCacheRowOpensTheLimitsAndAChoiceIsKept() throws Exception {
        Application app = TestEnv.init();
        // The screens are built with the app theme, which is set on the application before any
        // activity is created.
        app.setTheme(R.style.AppTheme);
        // The player's cache under the app's own obb dir, on external storage given to Robolectric's device.
        ShadowEnvironment.addExternalDir("storage");
        File dir = new File(PlayerPrefs.getPlayerCacheDir(app));
        dir.mkdirs();
        // Writes a 4096-byte file, so the cache directory is not empty when the screens open.
        FileOutputStream out = new FileOutputStream(new File(dir, "seg.tmp"));
        out.write(new byte[4096]);
        out.close();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.siv_clear).performClick();
        // The row click starts ClearCacheActivity; its intent is reused to build that activity.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ClearCacheActivity.class.getName(), next.getComponent().getClassName());

        ClearCacheActivity clear = Robolectric.buildActivity(ClearCacheActivity.class, next).setup().get();
        RadioGroup limits = (RadioGroup) clear.findViewById(R.id.rg_cache_limit);
        ((RadioButton) clear.findViewById(R.id.rb_limit3)).performClick();
        // performClick on a RadioButton checks it within its group.
        assertEquals(R.id.rb_limit3, limits.getCheckedRadioButtonId());
        // The limit is stored in bytes under key_cache_limit_count: rb_limit3 gives 500 * 1024 *
        // 1024 = 524288000.
        assertEquals(500L * 1024 * 1024,
                SettingsPrefs.InstanceHolder.getInstance().prefs.getLong("key_cache_limit_count", 0));
        ((RadioButton) clear.findViewById(R.id.rb_limit1)).performClick();
        // Picking rb_limit1 overwrites the same key with 100 MB, 104857600 bytes, so only the last
        // choice is kept.
        assertEquals(100L * 1024 * 1024,
                SettingsPrefs.InstanceHolder.getInstance().prefs.getLong("key_cache_limit_count", 0));
    }

    @Test
    public void aboutShowsTheVersionAndTheEmailRowWritesToSupport() throws Exception {
        Application app = TestEnv.init();
        app.setTheme(R.style.AppTheme);
        ComponentName mail = new ComponentName("com.mail.example", "com.mail.example.Compose");
        // A mail activity with a filter for ACTION_SENDTO, DEFAULT and mailto gives the package
        // manager an app that can resolve the email intent.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The label joins the app name and its version with a space.
        assertEquals("VideoBox 1.0", ((TextView) about.findViewById(R.id.tv_app_name_version)).getText().toString());
        about.findViewById(R.id.btn_email).performClick();
        Intent email = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The data is a bare 'mailto:' URI; the address travels in EXTRA_EMAIL instead.
        assertEquals("mailto:", email.getDataString());
        assertArrayEquals(new String[]{"contact@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
