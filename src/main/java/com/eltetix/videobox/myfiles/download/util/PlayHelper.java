/*
 * Routes a download to a player based on its local file name. Names ending in .m3u8 or .m3u go to
 * the fullscreen player with the remote uri. Playable music opens MusicPlayerActivity with a
 * one-item playlist, and other playable files open the fullscreen player with the local path.
 * Files FileTypeUtils does not consider playable are handed to MediaOpener. isPlayable and isVideo
 * classify a task by the FileTypeUtils category of its local file name.
 */
package com.eltetix.videobox.myfiles.download.util;

import android.content.Context;
import android.text.TextUtils;

import com.eltetix.videobox.myfiles.download.task.DownloadTaskInfo;
import com.eltetix.videobox.myfiles.media.MediaOpener;
import com.eltetix.x.common.util.FileTypeUtils;
import com.cyvolio.vodplayer.MusicPlayerActivity;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.mini.MiniPlayerManager;
import com.cyvolio.vodplayer.param.VodParam;
import com.cyvolio.vodplayer.param.VodPlaylist;
import com.cyvolio.vodplayer.playlist.PlaylistNavigator;

public final class PlayHelper {
    /**
     * item条目是否可以播放
     *
     * @param task 下载任务item
     * @return true or false
     */
    public static boolean isPlayable(DownloadTaskInfo task) {
        // Accepts video or music categories. Both task and task.info must be non-null.
        return isVideo(task)
                || FileTypeUtils.getCategory(task.info.getLocalFileName()) == FileTypeUtils.FileCategory.E_MUSIC_CATEGORY;
    }

    /**
     * 开启本地文件视频播放页
     *
     * @param context Activity
     * @param task    播放任务
     * @param from    视频来自来源
     */
    public static void play(Context context, DownloadTaskInfo task, String from) {
        if (task == null)
            return;
        // task.info must be non-null. An empty local file name means nothing is opened at all.
        final String localFileName = task.info.getLocalFileName();
        if (!TextUtils.isEmpty(localFileName)) {
            if (FileTypeUtils.isPlayable(localFileName)) {
                VodParam vodParam = new VodParam();
                // The local path is the default source; only the stream branch below replaces it
                // with the download uri.
                vodParam.url = task.info.getLocalFileName();
                vodParam.downloadUrl = task.info.getUri();
                vodParam.refUrl = task.info.getRefUrl();
                String title = task.getFileName();
                // Strips the extension only when some name remains: "song.mp3" becomes "song",
                // while ".mp3" alone is kept. The match is case-sensitive, so "SONG.MP3" keeps its
                // extension.
                if (!TextUtils.isEmpty(title) && title.endsWith(".mp3") && title.length() > ".mp3".length()) {
                    title = title.substring(0, title.length() - ".mp3".length());
                }
                vodParam.title = title;
                vodParam.size = task.info.getFileSize();
                // Lowercasing makes the playlist check case-insensitive, so "clip.M3U8" counts as
                // a stream.
                boolean isStream = localFileName != null
                        && (localFileName.toLowerCase().endsWith(".m3u8")
                        || localFileName.toLowerCase().endsWith(".m3u"));
                if (isStream) {
                    // For playlists the remote download uri is played rather than the local file.
                    vodParam.url = task.info.getUri();
                    vodParam.videoFrom = from;
                    vodParam.playType = 1;
                    vodParam.mediaType = 0;
                    PlayerLaunchers.launchFullscreen(context, vodParam);
                } else if (FileTypeUtils.isPlayable(localFileName)) {
                    vodParam.videoFrom = from;
                    vodParam.playType = 1;
                    // Music uses mediaType 1 and is wrapped in a single-entry playlist. The music
                    // player is launched only when the navigator reports at least one item.
                    if (FileTypeUtils.FileCategory.E_MUSIC_CATEGORY == FileTypeUtils.getCategory(localFileName)) {
                        vodParam.mediaType = 1;
                        VodPlaylist playlist = new VodPlaylist(vodParam);
                        PlaylistNavigator navigator = new PlaylistNavigator(playlist, (byte) 0);
                        if (navigator.getItemCount() != 0) {
                            MiniPlayerManager.getInstance().hasMusicPlayer();
                            MusicPlayerActivity.start(context, navigator);
                        }
                    } else {
                        // Non-music playable files use mediaType 0 in the fullscreen player, the
                        // same codes used for streams.
                        vodParam.mediaType = 0;
                        PlayerLaunchers.launchFullscreen(context, vodParam);
                    }
                } else {
                    MediaOpener.open(context, localFileName, false);
                }
            } else {
                //不可内置播放的文件交由MediaOpener打开
                MediaOpener.open(context, localFileName, true);
            }
        }
    }

    /**
     * 是否是视频
     *
     * @param task 下载任务
     * @return true or false
     */
    public static boolean isVideo(DownloadTaskInfo task) {
        String localFileName = task.info.getLocalFileName();
        // A null or empty name returns false before any category lookup.
        return !TextUtils.isEmpty(localFileName)
                && FileTypeUtils.getCategory(localFileName) == FileTypeUtils.FileCategory.E_VIDEO_CATEGORY;
    }
}
