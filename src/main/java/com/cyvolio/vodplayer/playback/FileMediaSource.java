/*
 * Wraps a local file path, a content URI or an http(s) address as a playable source, and keeps a
 * play-history record in sync with the shared `info` parameters. `setPrepareCallback` runs
 * `loadHistory` on a pool thread and then calls `onPrepared`. `prepare` must run before
 * `getFileDescriptor` is useful for content URIs, because it opens the descriptor there.
 * `onProgress` advances `info.startPosition` and forwards progress to the record manager.
 * `closeResources` releases the descriptor that `prepare` opened.
 */
package com.cyvolio.vodplayer.playback;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.eltetix.common.database.model.PlayHistoryRecord;
import com.eltetix.common.datalogic.playhistory.DownloadRecordManager;
import com.eltetix.x.common.executor.ThreadPools;
import com.cyvolio.vodplayer.PlayerLaunchers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileMediaSource extends NestedMediaSource {
    private String path;
    private FileDescriptor fileDescriptor;
    /**
     * Owns the descriptor opened for content URIs; `fileDescriptor` points into it, so it is only
     * valid while this stays open.
     */
    private ParcelFileDescriptor parcelDescriptor;
    /**
     * Play-history record for `path`. It is filled by `loadHistory` or set from outside, and
     * passed to `updateProgress` on every progress tick.
     */
    public PlayHistoryRecord history;

    public FileMediaSource(String path) {
        finished = false;
        this.path = path;
    }

    @Override
    public final String getPath() {
        return path;
    }

    @Override
    public final String getUri() {
        return path;
    }

    @Override
    public final int getSize() {
        // Reports `info.playType` as the size, or 0 when no parameters are attached.
        return info != null ? info.playType : 0;
    }

    @Override
    public final String getFormat() {
        return info != null ? info.videoFrom : "default";
    }

    @Override
    public final FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    @Override
    public final boolean isStreamable() {
        return !TextUtils.isEmpty(path) && !path.startsWith("content://");
    }

    @Override
    public final void setPrepareCallback(final SourceCallback callback) {
        // The history lookup may touch storage, so it runs off the caller's thread, and
        // `onPrepared` is delivered on that pool thread as well.
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                loadHistory();
                callback.onPrepared(FileMediaSource.this);
            }
        });
    }

    // 查找或新建播放记录，并与播放参数同步
    private void loadHistory() {
        // When `history` is already set, only the current parameters are copied into it, and the
        // stored resume position is not applied. Otherwise an existing record is looked up by
        // path. A new one is created only when reporting is on and the path is a filesystem path
        // or web address, so content URIs without a stored record end with `history` null.
        if (!TextUtils.isEmpty(path)) {

            if (history != null) {
                if (info != null) {
                    info.applyToRecord(history);
                }
                return;
            }

            PlayHistoryRecord record = DownloadRecordManager.getInstance().findByUri(path);
            if (record != null) {
                history = record;

            } else if (reportEnabled) {
                if (path.startsWith("/") || path.startsWith("http") || path.startsWith("https")) {
                    history = new PlayHistoryRecord();
                    history.setUri(DownloadRecordManager.normalizeUri(path));
                }
            }

            if (history != null) {
                if (info != null) {
                    info.applyToRecord(history);
                    // A caller-supplied start position wins; only a missing or zero start falls
                    // back to the position saved in the record.
                    if (info.startPosition <= 0) {
                        info.startPosition = PlayerLaunchers.resumePositionOf(history);
                    }
                }
            }
        }
    }

    @Override
    public final void prepare(Context context) throws FileNotFoundException {
        String path = this.path;
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (path.startsWith("/external/video")) {
            path = "content://media" + path;
        }

        if (path.startsWith("content://")) {
            // Closes any descriptor from an earlier `prepare` call before opening a new one, so
            // repeated prepares do not leak.
            if (parcelDescriptor != null) {
                try {
                    parcelDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            parcelDescriptor = context.getContentResolver().openFileDescriptor(Uri.parse(path), "r");
            if (parcelDescriptor != null) {
                fileDescriptor = parcelDescriptor.getFileDescriptor();
            }

        } else if (path.startsWith("/")) {
            // Plain file paths are only checked for existence, and the player opens them itself;
            // addresses starting with "http" pass through unchecked.
            if (!new File(path).exists()) {
                throw new FileNotFoundException(path);
            }
        }
    }

    @Override
    public final void closeResources() {
        if (parcelDescriptor != null) {
            try {
                parcelDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            parcelDescriptor = null;
        }
    }

    @Override
    public final void onProgress(long position, long duration, boolean finished) {
        super.onProgress(position, duration, finished);

        if (info != null) {
            info.duration = duration;
            // Start position only moves forward unless playback finished. With a start of 5000, a
            // tick at 3000 leaves it at 5000, and a finishing tick at 3000 sets it to 3000.
            if (finished || info.startPosition < position) {
                info.startPosition = position;
            }
        }

        if (reportEnabled) {
            // `history` may still be null here, for example for a content URI that has no stored
            // record.
            DownloadRecordManager.getInstance().updateProgress(history, position, duration, finished);
        }
    }

    @Override
    public final int getPosition() {
        if (info != null) {
            // Narrows the long position to int for callers.
            return (int) info.startPosition;
        } else {
            return super.getPosition();
        }
    }

    @Override
    public final void setCompletionListener(CompletionListener listener) {
        // The listener is not stored; completion is signalled at once on the caller's thread.
        listener.onComplete();
    }
}
