package com.eltetix.videobox.main.library;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.eltetix.videobox.R;
import com.eltetix.videobox.main.library.favorite.MyFavoriteActivity;
import com.eltetix.videobox.main.library.history.HistoryActivity;
import com.eltetix.videobox.myfiles.center.MyFilesCenterActivity;
import com.eltetix.videobox.settings.SettingsActivity;
import com.eltetix.videobox.settings.SettingsObservable;
import com.eltetix.videobox.settings.SettingsPrefs;
import com.eltetix.videobox.settings.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.xl.share.ui.ShareDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeTabTest {

    @Test
    public void rowsOpenTheirScreensAndCheckUpdateOpensTheStorePage() throws Exception {
        Application app = TestEnv.init();
        app.setTheme(R.style.AppTheme);
        SettingsPrefs.InstanceHolder.getInstance().prefs.putBoolean("upgrade", true);
        SettingsObservable.getInstance().state.switches.put("upgrade", true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        MeTabFragment tab = MeTabFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.onShow();
        // The red dot follows the stored "upgrade" toggle.
        assertTrue(host.findViewById(R.id.siv_upgrade).findViewById(R.id.iv_red_dot).isShown());

        host.findViewById(R.id.siv_files).performClick();
        assertEquals(MyFilesCenterActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.siv_history).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.siv_favorite).performClick();
        assertEquals(MyFavoriteActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.siv_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Share app shows the picker (only "more" here, since no messenger app is installed).
        host.findViewById(R.id.siv_share).performClick();
        ShareDialog picker = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertEquals(1, ((android.widget.GridView) picker.findViewById(R.id.gv)).getAdapter().getCount());
        picker.dismiss();

        host.findViewById(R.id.siv_upgrade).performClick();
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.eltetix.videobox", store.getDataString());
        assertFalse(SettingsPrefs.InstanceHolder.getInstance().prefs.getBoolean("upgrade", true));
        assertFalse(host.findViewById(R.id.siv_upgrade).findViewById(R.id.iv_red_dot).isShown());
    }
}
