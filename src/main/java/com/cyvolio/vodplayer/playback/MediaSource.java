/*
 * Base class for anything the player can play. It holds the shared `VodParam` in `info`, plus a
 * reporting flag and the last error. Most accessors read from `info` and fall back to empty or
 * null values when no parameters are attached. The other hooks (prepare, progress, completion,
 * descriptor, children) default to doing nothing or returning empty values, for subclasses to
 * override.
 */
package com.cyvolio.vodplayer.playback;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.cyvolio.vodplayer.param.VodParam;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;

public abstract class MediaSource {
    /**
     * Gates progress reporting and history-record creation in subclasses.
     */
    public boolean reportEnabled = true;
    public PlaybackError error = null;

    public String getTitle() {
        if (info != null) {
            return info.title;
        }
        return "";
    };

    /**
     * Same result as `getTitle`, but final so subclasses cannot change it.
     */
    public final String getSourceName() {
        if (info != null) {
            return info.title;
        }
        return "";
    };

    public @Nullable PlaybackError getError() {
        return error;
    }

    public abstract String getPath();
    public abstract String getUri();
    public abstract int getSize();

    public abstract String getFormat();
    public boolean isStreamable() {
        return false;
    }

    public int getPosition() {
        return 0;
    }

    public void onProgress(long position, long duration, boolean finished) {

    }

    public interface CompletionListener {
        void onComplete();
    }

    public void setCompletionListener(CompletionListener listener) {}

    public interface SourceCallback {
        void onPrepared(MediaSource source);
    }

    public void setPrepareCallback(SourceCallback callback) {}

    /**
     * Default does nothing; subclasses that must open resources do it here and release them in
     * `closeResources`.
     */
    public void prepare(Context context) throws FileNotFoundException {};

    public void attachView(View target) {};
    public void onStop() {}

    public boolean isCancelled() {
        return false;
    }

    /**
     * Shared playback parameters; subclasses read and write fields in it during playback.
     */
    public VodParam info;

    public final VodParam getInfo() {
        return info;
    }

    public final void setInfo(VodParam info) {
        this.info = info;
    }

    public @Nullable String getSubtitle() {
        if (info != null) {
            // The subtitle comes from the parameters' `extraS` field.
            return info.extraS;
        }
        return null;
    }

    public FileDescriptor getFileDescriptor() {
        return null;
    }

    public void closeResources() {}

    public List<NestedMediaSource> getChildren() {
        return Collections.emptyList();
    }

    public final boolean isSingleItem() {
        // True only when parameters are attached and their media type equals 1.
        return info != null && info.mediaType == 1;
    }
}
