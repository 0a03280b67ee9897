/*
 * Bottom dialog that lists the current playlist and starts playback of a tapped entry. MusicPanel
 * builds a fresh instance for each opening, assigns the adapter's playlist and the player, then
 * calls show. show sizes the list to its items within 4/5 of the screen and scrolls to the playing
 * entry. A tap moves the playlist's current index, reports a click event for the resulting source,
 * asks the player to play it and closes the dialog.
 */
package com.cyvolio.vodplayer.basic.music;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetix.x.common.util.CollectionUtils;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.app.common.util.FileUtils;
import com.eltetix.app.common.util.ScreenUtils;
import com.eltetix.x.commonui.dialog.BottomDialog;
import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.basic.MusicPlayerController;
import com.cyvolio.vodplayer.param.VodParam;
import com.cyvolio.vodplayer.report.PlayReporter;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.playlist.PlaylistNavigator;

public final class MusicListDialog extends BottomDialog {

    /**
     * Created in the constructor. Its playlist is assigned by the caller before show, and a null
     * playlist makes taps do nothing.
     */
    PlaylistAdapter adapter;
    /**
     * Set by the caller after construction. While it is null, taps return without dismissing the
     * dialog.
     */
    MusicPlayerController player;

    private ViewGroup listContainer;
    private View closeView;
    private RecyclerView recyclerView;
    TextView countView;

    public MusicListDialog(Context context) {
        super(context);
        setContentView(R.layout.vod_player_music_list_layout);
        listContainer = (ViewGroup) findViewById(R.id.music_list_content);
        closeView = findViewById(R.id.music_list_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicListDialog.this.dismiss();
            }
        });
        countView = (TextView) findViewById(R.id.music_list_title_count);
        adapter = new PlaylistAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.itemClickListener = new PlaylistAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (player == null || adapter == null) {
                    return;
                }
                PlaylistNavigator playlist = adapter.playlist;
                if (playlist == null) {
                    return;
                }
                // The source is looked up through queue.index after setCurrentIndex, so the played
                // item follows the index the navigator actually settled on rather than the raw
                // adapter position.
                playlist.setCurrentIndex(position);
                MediaSource source = playlist.getItem(playlist.queue.index);
                if (source != null) {
                    VodParam info = source.getInfo();
                    if (info != null) {
                        // playType 1 reports the URL's file extension; any other type is reported
                        // as mp3.
                        String filetype = info.playType == 1
                                ? FileUtils.getExtension(info.url, false) : "mp3";
                        StatEvent builder = EventBuilder.create("videobox_play", "musicplayer_listresource_click")
                                .put("filename", info.title)
                                .put("filetype", filetype)
                                .put("filetime", info.duration)
                                .put("xlres_type", info.resType)
                                .put("xlres_id", info.resId)
                                .put("from", info.videoFrom);

                        // Only the first singer id and the first singer name are reported, and
                        // each is left out when its list is empty.
                        if (!CollectionUtils.isEmpty(info.singersIds)) {
                            builder.put("singerid", info.singersIds.get(0));
                        }

                        if (!CollectionUtils.isEmpty(info.singers)) {
                            builder.put("singername", info.singers.get(0));
                        }
                        PlayReporter.report(builder);
                    }
                    // Reporting happens before playback starts. A source without a VodParam still
                    // plays, and the dialog closes whether or not a source was found.
                    player.startPlaySource(source);
                }
                dismiss();
            }
        };
    }

    @Override
    public void show() {
        super.show();

        // Refreshes the rows so that a playlist assigned after construction is drawn and counted
        // before the height is computed.
        adapter.notifyDataSetChanged();

        Resources res = getContext().getResources();
        // exHeight reserves one cancel button height plus one extra item height outside the
        // scrollable content.
        int exHeight = res.getDimensionPixelSize(R.dimen.vod_player_music_list_cancel_button_height)
                + res.getDimensionPixelSize(R.dimen.vod_player_music_list_item_height);

        int contentHeight = res.getDimensionPixelSize(R.dimen.vod_player_music_list_item_height) * adapter.getItemCount();
        int maxHeight = ScreenUtils.getScreenHeight(getContext()) * 4 / 5 - exHeight;

        // Example: a 2000 px screen with a 150 px cancel button and 100 px items gives exHeight
        // 250 and maxHeight 1350. Twenty items (2000 px) are capped at 1350, giving a 1600 px
        // container; three items give 300 + 250 = 550.
        int never = Math.min(maxHeight, contentHeight);
        ViewGroup.LayoutParams params = listContainer.getLayoutParams();
        params.height = never + exHeight;
        listContainer.setLayoutParams(params);

        if (adapter != null && adapter.playlist != null) {
            int index = adapter.playlist.queue.index;
            // Index 0 is already at the top, so only later entries trigger a scroll.
            if (index > 0) {
                recyclerView.scrollToPosition(index);
            }
        }

        applyBottomLayout();
    }

}
