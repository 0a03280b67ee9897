/*
 * Checks the history screen with one local play record written through the same manager the player
 * uses. The test waits for the row, opens it in the full-screen player, then selects it in edit
 * mode and deletes it through the confirm dialog. Both the list and the stored record must end up
 * empty.
 */
package com.eltetix.videobox.main.library.history;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eltetix.common.TestDb;
import com.eltetix.common.database.model.PlayHistoryRecord;
import com.eltetix.common.datalogic.playhistory.DownloadRecordManager;
import com.eltetix.videobox.R;
import com.eltetix.videobox.settings.TestEnv;
import com.eltetix.x.commonui.dialog.CommonAlertDialog;
import com.cyvolio.vodplayer.FullscreenPlayerActivity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void playedVideoIsListedAndEditModeDeletesIt() throws Exception {
        Application app = TestEnv.init();
        // Clears earlier records so the list holds only the record written below.
        TestDb.reset();
        app.setTheme(R.style.AppTheme);
        // What the player stores while a local video plays.
        PlayHistoryRecord record = new PlayHistoryRecord();
        record.setUri("/sdcard/Movies/trip.mp4");
        record.setTitle("trip");
        // Stores the record with these progress arguments. The drain below makes it readable
        // before the activity loads.
        DownloadRecordManager.getInstance().updateProgress(record, 20000, 60000, true);
        TestDb.drainWrites();

        final HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Holds the found list in an array because the anonymous Callable cannot assign a captured
        // local.
        final RecyclerView[] list = new RecyclerView[1];
        assertTrue(TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list[0] = (RecyclerView) activity.findViewById(R.id.rv_history);
                // Waits for both an item count of 1 and one laid-out child, so the row can be
                // clicked.
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 1
                        && list[0].getChildCount() == 1;
            }
        }));

        // A local record (record type 0) plays again in the full-screen player.
        list[0].getChildAt(0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenPlayerActivity.class.getName(), play.getComponent().getClassName());

        // Entering edit mode shows the top edit bar.
        activity.findViewById(R.id.tv_title_bar_edit).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_bar_top).getVisibility());
        // The edit bar's select control selects the one row, so delete has something to act on.
        activity.findViewById(R.id.edit_bar_select).performClick();
        activity.findViewById(R.id.download_center_edit_bottom_delete_container).performClick();
        CommonAlertDialog confirm = (CommonAlertDialog) ShadowDialog.getLatestDialog();
        // Calls the dialog's confirm listener directly instead of clicking its button.
        confirm.confirmListener.onClick(confirm, 0);

        // The adapter empties at once, while the stored record is removed asynchronously and
        // awaited below.
        assertEquals(0, list[0].getAdapter().getItemCount());
        assertTrue(TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadRecordManager.getInstance().findByUri("/sdcard/Movies/trip.mp4") == null;
            }
        }));
        // Edit mode ends after the delete, so the top edit bar is hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.edit_bar_top).getVisibility());
    }
}
