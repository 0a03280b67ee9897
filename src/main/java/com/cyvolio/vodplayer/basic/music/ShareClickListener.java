/*
 * On a share click, builds share content for the playing track, reports a share event and opens
 * the share picker. SongSource items use their song detail for id, poster, title, runtime and
 * album. Any other source falls back to its VodParam with an empty album id. The picker's
 * selection and dismiss callbacks do nothing.
 */
package com.cyvolio.vodplayer.basic.music;

import android.view.View;

import com.eltetix.common.util.SongFactory;
import com.eltetix.common.model.SongItem;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;
import com.xl.share.ShareManager;
import com.xl.share.ShareStats;
import com.xl.share.model.ShareUriInfo;
import com.xl.share.ui.ShareTarget;
import com.cyvolio.vodplayer.param.VodParam;
import com.cyvolio.vodplayer.report.PlayReporter;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.playlist.SongSource;

final class ShareClickListener implements View.OnClickListener {

    final MusicPanel panel;

    ShareClickListener(final MusicPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        // The page click is reported before any check, so it is counted even when nothing gets
        // shared.
        PlayReporter.reportMusicPageClick("share");
        if (panel.playerView == null || panel.player == null || panel.player.source == null) {
            return;
        }

        final MediaSource source = panel.player.source;
        if (source == null) {
            return;
        }

        final ShareUriInfo uriInfo;
        final String musicId;
        final String musicName;
        final long fileTime;
        final String albumId;

        // A SongSource without song detail, or another source without a VodParam, ends the click
        // with no share event reported and no picker shown.
        if (source instanceof SongSource) {
            SongItem item = ((SongSource) source).songDetail;
            if (item == null) {
                return;
            }

            musicId = item.id;
            musicName = item.title;
            fileTime = item.runtime;
            albumId = item.albumId;
            uriInfo = SongFactory.createSong(item.id, item.poster, item.title, item.singers,
                    "musicplayer_share_button");
        } else {
            VodParam param = source.getInfo();
            if (param == null) {
                return;
            }

            musicId = param.resId;
            musicName = param.title;
            fileTime = param.duration;
            uriInfo = SongFactory.createSong(param.resId, param.imageUrl, param.title, param.singers,
                    "musicplayer_share_button");
            albumId = "";
        }

        // filetime is divided by 1000 with integer truncation; for example, 215400 becomes 215.
        StatEvent eventBuilder = EventBuilder.create("videobox_playlistdetail", "playlistdetail_song_share")
                .put("musicid", musicId)
                .put("filename", musicName)
                .put("filetime", fileTime / 1000)
                .put("from", "music_player")
                .put("albumid", albumId);
        // The same event goes to both the event reporter and the app server reporter, followed by
        // the share click stat on the content.
        EventReporter.report(eventBuilder);
        AppServerReporter.report(eventBuilder);
        ShareStats.reportShareClick(uriInfo.content);
        ShareManager.getInstance().share(panel.playerView.getContext(), uriInfo, new ShareManager.ShareResultListener() {
            @Override
            public void onSelected(ShareTarget shareTarget) {

            }

            @Override
            public void onDismiss() {

            }
        });
    }

}
