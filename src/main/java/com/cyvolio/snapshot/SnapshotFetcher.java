/*
 * Glide calls loadData to get a JPEG stream of one video frame and calls cleanup to close it
 * afterwards; getId gives the cache key. The frame file comes from MediaInfoUtils.getSnapshotFile,
 * which takes only the cache folder and the media path. A second load of the same path therefore
 * reuses the file without decoding the video again.
 */
package com.cyvolio.snapshot;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.eltetix.app.common.util.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves the snapshot of a local video to Glide: the cached frame file when present, else a frame
 * cut at timeMs and saved into the snapshot folder first.
 */
final class SnapshotFetcher implements DataFetcher<InputStream> {
    private final File cacheDir;
    private final String path;
    private final long timeMs;
    private InputStream stream;

    SnapshotFetcher(File cacheDir, String path, long timeMs) {
        this.cacheDir = cacheDir;
        this.path = path;
        this.timeMs = timeMs;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        if (path == null) {
            throw new IOException("no media path");
        }
        // An existing file is served as it is, whatever timeMs this fetcher carries, because the
        // file name does not depend on the time.
        File file = MediaInfoUtils.getSnapshotFile(cacheDir, path);
        if (!file.exists()) {
            Bitmap frame = MediaInfoUtils.cutFrame(path, timeMs);
            if (frame == null) {
                throw new IOException("no frame: " + path);
            }
            // Creates the snapshot folder on a first run so that the save below has a place to
            // write. mkdirs returns false when the folder is already there, which is fine.
            cacheDir.mkdirs();
            BitmapUtils.saveBitmap(file, frame, Bitmap.CompressFormat.JPEG, 90);
        }
        stream = new FileInputStream(file);
        return stream;
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public String getId() {
        // The key joins the path and the time: /v.mp4 at 5000 ms gives "/v.mp4@5000". Each time
        // within one video therefore gets its own key.
        return path + "@" + timeMs;
    }

    @Override
    public void cancel() {
    }
}
