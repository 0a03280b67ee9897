/*
 * Builds share data for a song: the link info carries the id, slate as the cover, and the singer
 * id and names. It embeds report parameters with the same id and source, with the singer id as
 * fileName, and both objects use the resource type song.
 */
package com.eltetix.common.util;

import com.xl.share.model.ShareSongLinkInfo;
import com.xl.share.ShareStats;

import java.util.List;

public final class SongFactory {
    public static ShareSongLinkInfo createSong(String id, String slate, String singerId, List<String> singers, String from) {
        ShareSongLinkInfo shareSongLinkInfo = new ShareSongLinkInfo();
        shareSongLinkInfo.source = from;
        shareSongLinkInfo.id = id;
        shareSongLinkInfo.cover = slate;
        shareSongLinkInfo.resourceType = "song";
        shareSongLinkInfo.userId = singerId;
        shareSongLinkInfo.singers = singers;

        ShareStats.ReportParams shareInfo = new ShareStats.ReportParams();
        shareInfo.from = from;
        shareInfo.resourceId = id;
        shareInfo.fileName = singerId;
        shareInfo.resourceType = "song";
        shareSongLinkInfo.content = shareInfo;
        return shareSongLinkInfo;
    }
}
