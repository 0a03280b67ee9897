/*
 * A media source standing for a page url that, once resolved, forwards to one chosen child source
 * and lists the alternatives as children. Subclasses supply post and openAsync, and
 * setPrepareCallback queues openAsync through post. The subclass turns sniffed items into
 * CrackPlayItems with createTask, picks one through setResolved and reports it with dispatch.
 * Title, uri, subtitle and error come from the chosen source when present, else from this object.
 * Progress is kept in info and, when reporting is on, saved to the play history.
 */
package com.eltetix.videobox.crack.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.eltetix.common.database.model.PlayHistoryRecord;
import com.eltetix.common.datalogic.playhistory.DownloadRecordManager;
import com.eltetix.videobox.web.browser.sniff.SniffData;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.playback.NestedMediaSource;
import com.cyvolio.vodplayer.playback.PlaybackError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CrackPlayer extends NestedMediaSource {
    String url;
    public String title;
    List<NestedMediaSource> sources = new ArrayList<NestedMediaSource>();
    protected List<SniffData> sniffItems = new ArrayList<>();
    /**
     * Keeps one CrackPlayItem per sniffed url, so resolving again updates the same item instead of
     * making a new one.
     */
    final ConcurrentHashMap<String, CrackPlayItem> tasksByUrl = new ConcurrentHashMap<String, CrackPlayItem>(3);
    boolean enabled = true;
    PlayHistoryRecord history;
    boolean resolving = false;
    boolean isCrackSource = false;
    NestedMediaSource source;

    CrackPlayer(String url) {
        this.url = url;
        this.finished = true;
    }

    @Override
    public final String getPath() {
        return this.title;
    }

    @Override
    public String getUri() {
        if (this.source != null) {
            return this.source.getUri();
        }
        return null;
    }

    @Override
    public final List<NestedMediaSource> getChildren() {
        return this.sources;
    }

    @Override
    public final void onProgress(long currentPosition, long duration, boolean southEast) {
        if (this.info != null) {
            this.info.duration = duration;
            // The stored position only moves forward unless the flag forces it; e.g. stored 60,000
            // and reported 30,000 keeps 60,000 unless southEast is true.
            if (southEast || this.info.startPosition < currentPosition) {
                this.info.startPosition = currentPosition;
            }
        }
        if (this.reportEnabled) {
            DownloadRecordManager.getInstance().updateProgress(this.history, currentPosition, duration, southEast);
        }
    }

    @Override
    public final int getPosition() {
        return this.info != null ? (int) this.info.startPosition : super.getPosition();
    }

    @Override
    public final void setCompletionListener(MediaSource.CompletionListener playCompleteListener) {
        // The listener is told of completion at once rather than being kept.
        playCompleteListener.onComplete();
    }

    @Override
    public final int getSize() {
        return 3;
    }

    @Override
    public final String getTitle() {
        return this.source != null && !TextUtils.isEmpty(this.source.getTitle()) ? this.source.getTitle() : super.getTitle();
    }

    @Override
    @Nullable
    public final PlaybackError getError() {
        PlaybackError error = super.getError();
        if (this.source != null) {
            // An error set on this wrapper is pushed down to the chosen source, so the source's
            // error is what callers see.
            if (error != null) {
                this.source.error = error;
            }

            return this.source.getError();
        } else {
            return error;
        }
    }

    @Override
    public String getFormat() {
        return this.info != null ? this.info.videoFrom : "default";
    }

    @Override
    public final boolean isStreamable() {
        return true;
    }

    @Override
    @Nullable
    public String getSubtitle() {
        String text = "";
        if (this.source != null) {
            text = this.source.getSubtitle();
        }

        if (!TextUtils.isEmpty(text)) {
            return text;
        } else {
            return super.getSubtitle();
        }
    }

    @Override
    public final void setPrepareCallback(MediaSource.SourceCallback listener) {
        this.post(new Runnable() {
            @Override
            public final void run() {
                // openAsync runs wherever the subclass's post sends it, not on the caller's
                // thread.
                CrackPlayer.this.openAsync(listener);
            }
        });
    }

    abstract void post(Runnable task);

    abstract void openAsync(MediaSource.SourceCallback listener);

    final void setResolved(@NonNull NestedMediaSource source, List<CrackPlayItem> sources) {
        this.source = source;
        this.label = source.label;
        // The items are copied into a new list, so later changes to the caller's list don't alter
        // the children; the error is cleared because a source is now chosen.
        this.sources = new ArrayList<NestedMediaSource>(sources);
        this.error = null;
    }

    final CrackPlayItem createTask(SniffData sniffData) {
        CrackPlayItem task = this.tasksByUrl.get(sniffData.url);
        if (task == null) {
            task = new CrackPlayItem(sniffData.url);
            this.tasksByUrl.put(sniffData.url, task);
        }

        task.sniffedVideo = sniffData;
        task.label = sniffData.getDisplayName();
        // Each item gets this player's info and history and reports progress itself.
        task.setInfo(this.info);
        task.parent = this;
        task.finished = true;
        task.history = this.history;
        task.reportEnabled = true;
        return task;
    }

    protected final void dispatch(MediaSource.SourceCallback listener) {
        if (listener != null) {
            listener.onPrepared(this);
        }

    }
}
