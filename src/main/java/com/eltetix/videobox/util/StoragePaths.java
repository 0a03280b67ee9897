/*
 * Both paths are computed once, at class initialization, from the application context, so that
 * context must exist before first access.
 */
package com.eltetix.videobox.util;

import com.eltetix.videobox.app.ThunderApplication;
import com.cyvolio.snapshot.MediaInfoUtils;
import com.cyvolio.vodplayer.share.VideoScreenshotSaver;

public final class StoragePaths {
    public static final String storageDir = MediaInfoUtils.getSnapshotDir(ThunderApplication.getAppContext()).getPath();
    public static final String shareDir = VideoScreenshotSaver.getRecordPath(ThunderApplication.getAppContext());
}
