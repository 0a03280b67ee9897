package com.eltetix.videobox.settings;

import android.app.Application;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvolio.vodplayer.prefs.PlayerPrefs;
import com.eltetix.videobox.R;
import com.eltetix.videobox.settings.cachecleaner.ClearCacheActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsScreensTest {

    @Test
    public void clearCacheRowOpensTheLimitsAndAChoiceIsKept() throws Exception {
        Application app = TestEnv.init();
        app.setTheme(R.style.AppTheme);
        File dir = new File(PlayerPrefs.getPlayerCacheDir(app));
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "seg.tmp"));
        out.write(new byte[4096]);
        out.close();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.siv_clear).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ClearCacheActivity.class.getName(), next.getComponent().getClassName());

        ClearCacheActivity clear = Robolectric.buildActivity(ClearCacheActivity.class, next).setup().get();
        RadioGroup limits = (RadioGroup) clear.findViewById(R.id.rg_cache_limit);
        ((RadioButton) clear.findViewById(R.id.rb_limit3)).performClick();
        assertEquals(R.id.rb_limit3, limits.getCheckedRadioButtonId());
        assertEquals(500L * 1024 * 1024,
                SettingsPrefs.InstanceHolder.getInstance().prefs.getLong("key_cache_limit_count", 0));
        ((RadioButton) clear.findViewById(R.id.rb_limit1)).performClick();
        assertEquals(100L * 1024 * 1024,
                SettingsPrefs.InstanceHolder.getInstance().prefs.getLong("key_cache_limit_count", 0));
    }
}
