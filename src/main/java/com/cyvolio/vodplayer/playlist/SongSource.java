/*
 * Wraps one online song as a parent source whose children are one SongItem per available play url.
 * setPrepareCallback runs a three-step chain on ThreadPools: it loads or creates the play history
 * record for uri, then fetches the song details into info, then fetches the play urls, sorts them
 * by label and rebuilds items. chooseBitrate then picks the selected child, which getUri and label
 * follow, and notifyListener reports the source as prepared. The history record is shared with
 * every child and receives progress from onProgress.
 */
package com.cyvolio.vodplayer.playlist;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.eltetix.common.model.Link;
import com.eltetix.common.database.model.PlayHistoryRecord;
import com.eltetix.common.datalogic.playhistory.DownloadRecordManager;
import com.eltetix.common.datalogic.media.songplay.FetchPlayUrlTask;
import com.eltetix.common.datalogic.media.songplay.FetchSongTask;
import com.eltetix.common.datalogic.media.songplay.SongInfoManager;
import com.eltetix.common.datalogic.media.songplay.SongPlayUrlManager;
import com.eltetix.app.common.AppGlobals;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.app.common.util.PreferenceHelper;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.playback.NestedMediaSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SongSource extends NestedMediaSource {

    private static final String TAG = "b";
    /**
     * Set by the detail fetch; once it is non-null, later prepares skip that fetch.
     */
    public com.eltetix.common.model.SongItem songDetail;
    /**
     * Reset to false when preparing starts and set to true only after details were copied into
     * info.
     */
    public boolean detailsLoaded;
    /**
     * Used to look up or create the play history record; getPath returns it.
     */
    String uri;
    PlayHistoryRecord historyRecord;
    /**
     * The fetched play urls, sorted by label in place.
     */
    List<Link> songs;
    List<NestedMediaSource> items;

    /**
     * Keyed by play url, so a reload reuses the SongItem for a url already seen and just refreshes
     * its fields.
     */
    ConcurrentHashMap<String, SongItem> itemsById;

    /**
     * Stays null until chooseBitrate has run on a non-empty items list; getUri returns null until
     * then.
     */
    private NestedMediaSource selected;
    /**
     * Stored when the play url step runs, then used by notifyListener.
     */
    private MediaSource.SourceCallback listener;

    /**
     * An online song; uri keys its play history, the song id comes with the info set later.
     */
    public SongSource(String uri) {
        this.uri = uri;
        this.items = new ArrayList<>();
        this.itemsById = new ConcurrentHashMap<>();
    }


    @Override
    public final String getPath() {
        return this.uri;
    }

    @Override
    public final String getUri() {
        // Delegates to the chosen child, so the playable uri changes with chooseBitrate's pick.
        if (this.selected != null) {
            return this.selected.getUri();
        }
        return null;
    }

    @Override
    public final int getSize() {
        if (this.info != null) {
            return this.info.playType;
        }
        return 3;
    }

    @Override
    public final String getFormat() {
        if (this.info != null) {
            return this.info.videoFrom;
        }
        return "default";
    }

    @Override
    public final List<NestedMediaSource> getChildren() {
        // Returns the live list, which each play url result clears and refills.
        return this.items;
    }

    @Override
    public final boolean isStreamable() {
        return true;
    }

    @Override
    public final void onProgress(long j, long j2, boolean z) {
        // info.duration takes j2 on every call, while info.startPosition only moves forward unless
        // z is true. Example: at 5000, a call with j of 3000 leaves it at 5000 unless z is true.
        if (this.info != null) {
            this.info.duration = j2;
            if (z || this.info.startPosition < j) {
                this.info.startPosition = j;
            }
        }
        // Progress reaches the history record only when reportEnabled is set; PlaylistNavigator
        // turns it off for auto-played items.
        if (this.reportEnabled) {
            DownloadRecordManager.getInstance().updateProgress(this.historyRecord, j, j2, z);
        }
    }

    @Override
    public final int getPosition() {
        if (this.info != null) {
            // Reports the resume point kept in info, which onProgress advances.
            return (int) this.info.startPosition;
        }
        return super.getPosition();
    }

    @Override
    public final void setCompletionListener(MediaSource.CompletionListener completionListener) {
        // Calls the listener at once and does not keep it, so nothing is signalled later.
        completionListener.onComplete();
    }


    @Override
    public final void setPrepareCallback(final MediaSource.SourceCallback sourceCallback) {
        // Cleared at the start; only a completed detail step sets it again.
        this.detailsLoaded = false;
        final Runnable loadPlayUrls = new Runnable() {
            @Override
            public final void run() {
                SongSource.this.listener = sourceCallback;
                // When items are already filled, the network fetch is skipped and only the pick
                // and the notification are repeated on the existing children.
                if (SongSource.this.items == null || SongSource.this.items.isEmpty()) {
                    SongPlayUrlManager instance = SongPlayUrlManager.getInstance();
                    String resId = SongSource.this.info.resId;
                    SongPlayUrlManager.Callback urlsCallback = new SongPlayUrlManager.Callback() {
                        @Override
                        public final void onResult(@Nullable Object result) {
                            // If result is null, songs stays null and items ends empty;
                            // chooseBitrate then keeps its previous choice and the listener is
                            // still notified.
                            List list = (List) result;
                            SongSource.this.songs = list;
                            SongSource.this.items.clear();
                            if (SongSource.this.songs != null) {
                                Collections.sort(SongSource.this.songs, new Comparator<Link>() {
                                    @Override
                                    public final int compare(Link link, Link link2) {
                                        // Null labels compare as empty strings. Shorter labels
                                        // sort first and labels of equal length compare as text,
                                        // so numeric labels order by value: "64" before "128", and
                                        // "128" before "320".
                                        String str = link.label;
                                        String str2 = link2.label;
                                        if (str == null) {
                                            str = "";
                                        }
                                        if (str2 == null) {
                                            str2 = "";
                                        }
                                        if (str.equals(str2)) {
                                            return 0;
                                        }
                                        if (str.length() < str2.length()) {
                                            return -1;
                                        }
                                        if (str.length() > str2.length()) {
                                            return 1;
                                        }
                                        return str.compareTo(str2);
                                    }
                                });
                            }
                            if (SongSource.this.songs != null && !SongSource.this.songs.isEmpty()) {
                                for (Link link : SongSource.this.songs) {
                                    SongItem songItem = SongSource.this.itemsById.get(link.url);
                                    if (songItem == null) {
                                        songItem = new SongItem(link.url);
                                        SongSource.this.itemsById.put(link.url, songItem);
                                    }
                                    // Each child shares this song's info, parent link and history
                                    // record, and reports progress whatever the parent's
                                    // reportEnabled is.
                                    songItem.info2 = link;
                                    songItem.label = link.label;
                                    songItem.setInfo(SongSource.this.info);
                                    songItem.parent = SongSource.this;
                                    songItem.finished = true;
                                    songItem.history = SongSource.this.historyRecord;
                                    songItem.reportEnabled = true;
                                    SongSource.this.items.add(songItem);
                                }
                            }
                            // Selection comes before notification, so the listener already sees
                            // getUri and label set.
                            SongSource.this.chooseBitrate();
                            SongSource.this.notifyListener();
                        }
                    };
                    ThreadPools.execute(new FetchPlayUrlTask(instance, "http://api.music-service.example/yoyo/song/play?id=" + resId, urlsCallback));
                    return;
                }
                SongSource.this.chooseBitrate();
                SongSource.this.notifyListener();
            }
        };
        final Runnable loadSongDetail = new Runnable() {
            @Override
            public final void run() {
                // Details are not fetched without info, when songDetail is already held, or when
                // there is no song id; the chain goes straight to the play urls.
                if (SongSource.this.info == null || SongSource.this.songDetail != null || TextUtils.isEmpty(SongSource.this.info.resId)) {
                    loadPlayUrls.run();
                    return;
                }
                SongInfoManager instance = SongInfoManager.getInstance();
                String resId = SongSource.this.info.resId;
                SongInfoManager.SongInfoListener detailCallback = new SongInfoManager.SongInfoListener() {
                    @Override
                    public final void onResult(com.eltetix.common.model.SongItem detail) {
                        SongSource.this.songDetail = detail;
                        // Details are copied only when both info and the result exist, but the
                        // play urls load either way, using the possibly updated resId.
                        if (!(SongSource.this.info == null || detail == null)) {
                            SongSource.this.info.resId = detail.id;
                            SongSource.this.info.title = detail.title;
                            SongSource.this.info.singers = detail.singers;
                            SongSource.this.info.imageUrl = detail.poster;
                            SongSource.this.info.resType = "song";
                            SongSource.this.info.refUrl = detail.slate;
                            SongSource.this.info.duration = detail.runtime;
                            SongSource.this.info.singersIds = detail.singerIds;
                            SongSource.this.info.tag = detail;
                            SongSource.this.detailsLoaded = true;
                        }
                        loadPlayUrls.run();
                    }
                };
                ThreadPools.execute(new FetchSongTask(instance, resId, detailCallback));
            }
        };
        ThreadPools.execute(new Runnable() {
            @Override
            public final void run() {
                // The record is looked up once per source; later prepares reuse it.
                if (SongSource.this.historyRecord == null) {
                    SongSource.this.historyRecord = DownloadRecordManager.getInstance().findByUri(SongSource.this.uri);
                    if (SongSource.this.historyRecord == null) {
                        SongSource.this.historyRecord = new PlayHistoryRecord();
                        SongSource.this.historyRecord.setUri(SongSource.this.uri);
                    } else if (SongSource.this.info != null && "history_video".equals(SongSource.this.info.videoFrom)) {
                        SongSource.this.info.startPosition = PlayerLaunchers.resumePositionOf(SongSource.this.historyRecord);
                    }

                    SongSource.this.historyRecord.setRecordType(2);
                    // Uses details from an earlier fetch if they are already held.
                    if (SongSource.this.songDetail != null) {
                        SongSource.this.historyRecord.getExtraEditor().putResType("song").putResId(SongSource.this.songDetail.id).putSingers(SongSource.this.songDetail.singers).putSingersId(SongSource.this.songDetail.singerIds).commitChanges();
                    }
                }
                // Runs on every prepare and writes info's fields after the detail-based ones
                // above.
                if (!(SongSource.this.historyRecord == null || SongSource.this.info == null)) {
                    SongSource.this.historyRecord.getExtraEditor().putResType(SongSource.this.info.resType).putResId(SongSource.this.info.resId).putSingers(SongSource.this.info.singers).putSingersId(SongSource.this.info.singersIds).commitChanges();
                }
                if (!(SongSource.this.historyRecord == null || SongSource.this.info == null)) {
                    SongSource.this.info.applyToRecord(SongSource.this.historyRecord);
                }
                // The detail step starts only after the record is ready, so children built in the
                // url step get a non-null history record.
                loadSongDetail.run();
            }
        });
    }

    final void notifyListener() {
        if (this.listener != null) {
            // Called at the end of the load chain, from whichever thread ran its last step.
            this.listener.onPrepared(this);
        }
    }


    // Prefers the saved manual bitrate, then the first listed bitrate present, then the first item
    final void chooseBitrate() {
        if (this.items != null && !this.items.isEmpty()) {
            NestedMediaSource onDemandSource = null;
            // Maps labels to children; with a duplicate label the later child wins.
            HashMap hashMap = new HashMap();
            for (NestedMediaSource nestedMediaSource : this.items) {
                hashMap.put(nestedMediaSource.label, nestedMediaSource);
            }
            // A stored manual pick that matches a label is honored first; when nothing is stored
            // the default is empty.
            String string = PreferenceHelper.getMainPreferences(AppGlobals.InstanceHolder.instance.application).getString("vod_player_manual_selected_bitrate", "");
            if (PlayerLaunchers.isPresent(string) && hashMap.containsKey(string)) {
                onDemandSource = (NestedMediaSource) hashMap.get(string);
            }
            if (onDemandSource == null) {
                // Falls back to the lowest listed bitrate present: labels "128" and "320" pick
                // "128". If no label is on the list, the first child in sorted order is used.
                for (String str : new String[]{"64", "96", "128", "192", "320"}) {
                    NestedMediaSource onDemandSource2 = (NestedMediaSource) hashMap.get(str);
                    onDemandSource = onDemandSource2;
                    if (onDemandSource2 != null) {
                        break;
                    }
                }
                if (onDemandSource == null) {
                    onDemandSource = this.items.get(0);
                }
            }
            this.selected = onDemandSource;
            // The parent takes the chosen child's label.
            this.label = this.selected.label;
        }
    }


    public final boolean isLive() {
        // Reports live for every song, whatever its info.
        return true;
    }

}
