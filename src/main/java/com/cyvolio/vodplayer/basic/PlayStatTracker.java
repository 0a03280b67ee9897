/*
 * Collects per-session playback statistics for one media source and sends them as videobox_play
 * events through PlayReporter. reset opens a session and zeroes the load and interrupt counters.
 * reportPlayStart closes the loading phase. reportPlayEnd folds in play time and any open
 * interrupt, then marks the session ended so repeat calls are ignored until the next reset. The
 * report methods call fillFileInfo first so the shared stats object reflects the current source
 * and duration; the interrupt report reuses whatever was last filled.
 */
package com.cyvolio.vodplayer.basic;

import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.text.StringUtil;
import com.eltetix.app.common.util.FileUtils;
import com.cyvolio.vodplayer.param.VodParam;
import com.cyvolio.vodplayer.report.PlayReporter;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.playback.PlaybackError;

public final class PlayStatTracker {
    /**
     * Times the load phase from reset to the first reportPlayStart or reportPlayFail.
     */
    final LoadingTrace loadTrace = new LoadingTrace();

    final InterruptStat interruptStat = new InterruptStat();

    /**
     * Shared event fields; fillFileInfo overwrites the file fields, while the setters keep player
     * type, play mode and recycle name across sessions since reset leaves them alone.
     */
    PlayReporter.ReportEvent stats = new PlayReporter.ReportEvent();

    MediaSource source;
    /**
     * Treated as milliseconds by fillFileInfo.
     */
    long duration;
    /**
     * Reported as end_status: "fetch" after reset, "play" after reportPlayStart.
     */
    String playStage;
    private long playTime;
    /**
     * elapsedRealtime at which the current play-time run began, or -1 when no run is open.
     */
    private long startTick = -1;

    /**
     * Set from the wall clock by reset and to "-1" by reportPlayEnd, which uses it to report a
     * session once.
     */
    private String sessionId;
    int viewMode = 0;

    PlayStatTracker() {
        setPlayMode(0);
    }

    public final void setPlayerType(int type) {
        stats.version = type;
    }

    public final void setPlayMode(int mode) {
        String playMode = "";
        // Modes 0-3 map to full, small, mini and music; any other value leaves the mode empty.
        if (mode == 0) {
            playMode = "full";
        } else if (mode == 1) {
            playMode = "small";
        } else if (mode == 2) {
            playMode = "mini";
        } else if (mode == 3) {
            playMode = "music";
        }
        stats.source = playMode;
    }

    public final void setRecycleMode(int recycleMode) {
        stats.name = PlayReporter.modeName(recycleMode);
    }

    public final void reportPlayAgain() {
        fillFileInfo();
        String playMode = stats.source;
        PlayReporter.ReportEvent reportEvent = this.stats;
        String from = getFrom();
        StatEvent header = EventBuilder.create("videobox_play", "play_reagain")
                .add("playmode", playMode);
        header.add("filename", reportEvent.tag).add("filetype", reportEvent.content).add("filetime", reportEvent.fileTime)
                .add("from", from).add("player_type", reportEvent.version)
                .add("recycle_mode", reportEvent.name);
        PlayReporter.report(header);
    }

    public final void reportPauseClick() {
        fillFileInfo();
        String playMode = stats.source;
        PlayReporter.ReportEvent reportEvent = this.stats;
        String from = getFrom();
        StatEvent header = EventBuilder.create("videobox_play", "play_pause_click")
                .add("playmode", playMode);
        header.add("filename", reportEvent.tag).add("filetype", reportEvent.content).add("filetime", reportEvent.fileTime)
                .add("from", from).add("player_type", reportEvent.version)
                .add("recycle_mode", reportEvent.name);
        PlayReporter.report(header);
    }

    public final void reset() {
        // A new wall-clock id reopens the session so reportPlayEnd reports again.
        sessionId = System.currentTimeMillis() + "";
        // Arms finishLoading so it measures once per reset.
        loadTrace.finished = true;
        loadTrace.startTime = SystemClock.elapsedRealtime();
        // -1 means no open-phase start was recorded, so finishLoading books the whole load as
        // fetch time.
        loadTrace.openStartTime = -1;
        loadTrace.duration = 0;
        loadTrace.fetchDuration = 0;
        loadTrace.openDuration = 0;
        interruptStat.startTime = SystemClock.elapsedRealtime();
        interruptStat.interruptCount = 0;
        interruptStat.totalDuration = 0;
        interruptStat.interrupting = false;
        playStage = "fetch";
        playTime = 0;
        // Drops any running play-time run without adding it.
        startTick = -1;
    }

    public final void reportFileOpen() {
        fillFileInfo();
        String openUrl = getOpenUrl();
        PlayReporter.ReportEvent reportEvent = this.stats;
        String from = getFrom();
        StatEvent header = EventBuilder.create("videobox_play", "player_fileopen")
                .add("filename", reportEvent.tag).add("filetype", reportEvent.content)
                .add("filetime", reportEvent.fileTime).add("from", from).add("type", reportEvent.kind)
                .add("openurl", openUrl).add("domain", PlayReporter.getHost2(openUrl))
                .add("playmode", reportEvent.source);
        header.add("player_type", reportEvent.version).add("recycle_mode", reportEvent.name);
        PlayReporter.report(header);
    }

    public final void reportPlayStart() {
        // Later calls in the same session leave the load figures as first measured, because
        // finishLoading disarms itself.
        loadTrace.finishLoading();
        interruptStat.interrupting = true;
        playStage = "play";
        fillFileInfo();
        String openUrl = getOpenUrl();
        PlayReporter.ReportEvent reportEvent = this.stats;
        String from = getFrom();
        long loadDuration = loadTrace.duration;
        long fetchDuration = loadTrace.fetchDuration;
        long openDuration = loadTrace.openDuration;
        StatEvent header = EventBuilder.create("videobox_play", "play_start")
                .add("filename", reportEvent.tag).add("filetype", reportEvent.content)
                .add("filetime", reportEvent.fileTime).add("load_duration", loadDuration)
                .add("fetch_duration", fetchDuration).add("open_duration", openDuration).add("from", from)
                .add("type", reportEvent.kind).add("openurl", openUrl)
                .add("domain", PlayReporter.getHost2(openUrl)).add("playmode", reportEvent.source);
        header.add("player_type", reportEvent.version).add("recycle_mode", reportEvent.name);
        PlayReporter.report(header);
    }

    public final void reportPlayEnd(int closeType, String errMsg) {
        // An ended session reports nothing; before the first reset the id is null, so this check
        // lets the call through.
        if ("-1".equals(this.sessionId)) {
            return;
        }
        // Play time and an open interrupt are flushed before the id is cleared, even when no
        // source is set and nothing is reported.
        accumulatePlayTime();
        interruptStat.reportInterruptEnd();
        interruptStat.interrupting = false;
        this.sessionId = "-1";
        if (this.source == null) {
            return;
        }
        fillFileInfo();
        String openUrl = getOpenUrl();
        // Close type 2 is tagged as a playback error, with the source's error code appended when
        // there is one, e.g. "timeout" with code 5 gives "PlayerPlayErrorException:timeout,5".
        if (closeType == 2) {
            PlaybackError playbackError = this.source.getError();
            if (playbackError != null) {
                errMsg = "PlayerPlayErrorException:" + errMsg + "," + playbackError.code;
            } else {
                errMsg = "PlayerPlayErrorException:" + errMsg;
            }
        }
        PlayReporter.ReportEvent reportEvent = this.stats;
        String from = getFrom();
        long playDuration = this.playTime;
        String endStage = this.playStage;
        int interruptCount = this.interruptStat.interruptCount;
        long interruptDuration = this.interruptStat.totalDuration;
        // playtime is sent in seconds (12500 ms becomes 12.5) and play_duration in milliseconds.
        StatEvent header = EventBuilder.create("videobox_play", "play_end")
                .add("filename", reportEvent.tag).add("filetype", reportEvent.content)
                .add("filetime", reportEvent.fileTime).add("playtime", ((float) playDuration) / 1000.0f)
                .add("play_duration", playDuration).add("from", from).add("type", reportEvent.kind)
                .add("openurl", openUrl).add("domain", PlayReporter.getHost2(openUrl))
                .add("closetype", closeType).add("expcode", errMsg).add("end_status", endStage)
                .add("interrupt_count", interruptCount).add("interrupt_duration", interruptDuration)
                .add("playmode", reportEvent.source);
        header.add("player_type", reportEvent.version).add("recycle_mode", reportEvent.name);
        PlayReporter.report(header);
    }

    /**
     * source is read here without a null check, so a source must be set before calling.
     */
    public final void reportPlayFail(String errMsg) {
        loadTrace.finishLoading();
        fillFileInfo();
        PlaybackError error = source.getError();
        // Defaults to 4 and is replaced only by a non-zero code from the source's error; that
        // error's message is appended to errMsg after a colon.
        int errorCode = 4;
        if (error != null) {
            errMsg = errMsg + ":" + error.getMessage();
            if (error.code != 0) {
                errorCode = error.code;
            }
        }
        String openUrl = getOpenUrl();
        PlayReporter.ReportEvent reportEvent = this.stats;
        String from = getFrom();
        long loadDuration = loadTrace.duration;
        long fetchDuration = loadTrace.fetchDuration;
        long openDuration = loadTrace.openDuration;
        StatEvent header = EventBuilder.create("videobox_play", "play_fail")
                .add("filename", reportEvent.tag).add("filetype", reportEvent.content)
                .add("filetime", reportEvent.fileTime).add("load_duration", loadDuration)
                .add("fetch_duration", fetchDuration).add("open_duration", openDuration).add("openurl", openUrl)
                .add("domain", PlayReporter.getHost2(openUrl)).add("errcode", errorCode).add("errmsg", errMsg)
                .add("from", from).add("type", reportEvent.kind).add("playmode", reportEvent.source);
        header.add("player_type", reportEvent.version).add("recycle_mode", reportEvent.name);
        PlayReporter.report(header);
    }

    /**
     * Returns 1 without a source, else the source's getSize value, which becomes the reported type
     * and decides the EMPTY_URL case in getOpenUrl.
     */
    private int getPlayerTypeCode() {
        if (source == null) {
            return 1;
        }
        return source.getSize();
    }

    final String getFrom() {
        if (source == null) {
            return "";
        }
        return source.getFormat();
    }

    /**
     * Clears the file fields on every call so values from an earlier source do not reach a report
     * when the current source has no info.
     */
    final void fillFileInfo() {
        VodParam vodParam = null;
        stats.path = "";
        stats.title = "";
        stats.tag = "";
        stats.content = "";
        stats.source = stats.source;
        // Rounds milliseconds up to whole seconds: 2500 gives 2 + 1 = 3, while 3000 gives 3 + 0 =
        // 3.
        stats.fileTime = (duration / 1000) + (duration % 1000 == 0 ? 0 : 1);
        stats.kind = getPlayerTypeCode();

        String str = null;
        if (source != null) {
            vodParam = source.getInfo();
        }
        if (source != null) {
            str = source.getSubtitle();
        }
        // filetype falls back from the subtitle to the title's extension, then to mp3 for
        // mediaType 1 or mp4 for mediaType 0.
        if (vodParam != null) {
            stats.tag = vodParam.title;
            stats.content = StringUtil.getOrDefault(str, "");
            if (TextUtils.isEmpty(stats.content)) {
                stats.content = FileUtils.getExtension(stats.tag, false);
            }
            if (vodParam.mediaType == 1 && TextUtils.isEmpty(stats.content)) {
                stats.content = "mp3";
            } else if (vodParam.mediaType == 0 && TextUtils.isEmpty(stats.content)) {
                stats.content = "mp4";
            }
            stats.path = vodParam.resType;
            stats.title = vodParam.resId;
        }
    }

    @Nullable
    final String getOpenUrl() {
        if (source == null) {
            return "EMPTY_URL";
        }
        String uri = source.getUri();
        if (TextUtils.isEmpty(uri)) {
            uri = source.getPath();
        }
        // Local absolute paths are blanked, so a path such as /sdcard/a.mp4 is not reported as a
        // URL.
        if (!TextUtils.isEmpty(uri) && uri.startsWith("/")) {
            uri = "";
        }
        // An empty result becomes EMPTY_URL only for type code 3; other types return it as is,
        // which may be empty or null.
        return TextUtils.isEmpty(uri) && getPlayerTypeCode() == 3 ? "EMPTY_URL" : uri;
    }

    /**
     * Adds the open run to playTime and closes it; does nothing when no run is open.
     */
    public final void accumulatePlayTime() {
        if (startTick > 0) {
            long currentTick = SystemClock.elapsedRealtime();
            long ticks = currentTick - startTick;
            playTime += ticks;
            startTick = -1;
        }
    }

    /**
     * Opens a run if none is open; a run open for 5000 ms or more is flushed and restarted, e.g. a
     * run started at 10000 and resumed at 16000 adds 6000 and restarts at 16000.
     */
    public final void resumePlayTimer() {
        if (startTick < 0) {
            startTick = SystemClock.elapsedRealtime();
        } else if (SystemClock.elapsedRealtime() - startTick >= 5000) {
            accumulatePlayTime();
            startTick = SystemClock.elapsedRealtime();
        }
    }

    /**
     * interrupting is true between reportPlayStart and reportPlayEnd, and currentRecord holds the
     * interrupt still open.
     */
    final class InterruptStat {
        int interruptCount = 0;
        long totalDuration;
        long startTime = -1;
        InterruptRecord currentRecord;
        boolean interrupting = false;

        @Override
        public final String toString() {
            return "InterruptStat{mCount=" + interruptCount + ", mDuration=" + totalDuration + '}';
        }

        /**
         * Reports the open record once and clears it; does nothing when not interrupting or when
         * no record is open.
         */
        final void reportInterruptEnd() {
            if (!interrupting) {
                return;
            }
            if (currentRecord != null) {
                InterruptRecord record = currentRecord;
                // size is the time since the record began and startTime is that minus endTime,
                // e.g. 1000 ms elapsed with endTime 200 gives size 1000, startTime 800, and adds
                // 800 to the total.
                record.stat.size = SystemClock.elapsedRealtime() - record.startTime;
                record.stat.startTime = record.stat.size - record.stat.endTime;
                totalDuration += currentRecord.stat.startTime;
                PlayStatTracker playStat = PlayStatTracker.this;
                PlayReporter.PlaybackStat stat = currentRecord.stat;
                PlayReporter.ReportEvent reportEvent = playStat.stats;
                String from = playStat.getFrom();
                // Uses the stats left by the last fillFileInfo; inside reportPlayEnd this runs
                // before that method refills them.
                String openUrl = playStat.getOpenUrl();
                StatEvent header = EventBuilder.create("videobox_play", "play_interrupt_end")
                        .add("filename", reportEvent.tag).add("filetype", reportEvent.content)
                        .add("filetime", reportEvent.fileTime).add("from", from).add("type", reportEvent.kind)
                        .add("openurl", openUrl).add("domain", PlayReporter.getHost2(openUrl))
                        .add("playmode", reportEvent.source).add("player_type", reportEvent.version)
                        .add("recycle_mode", reportEvent.name);
                header.add("interrupt_index", stat.mode).add("interrupt_time", stat.size)
                        .add("interrupt_duration", stat.startTime).add("seek_flags", stat.errorCode);
                PlayReporter.report(header);
                currentRecord = null;
            }
        }
    }

    /**
     * One interruption: its start tick, plus a stat carrying its index in mode and its flags in
     * errorCode, reported as interrupt_index and seek_flags.
     */
    static final class InterruptRecord {
        final long startTime;
        PlayReporter.PlaybackStat stat;

        InterruptRecord(int typeIndex, long startTime, int flags) {
            this.stat = new PlayReporter.PlaybackStat();
            this.stat.mode = typeIndex;
            this.stat.errorCode = flags;
            this.startTime = startTime;
        }
    }

    static final class LoadingTrace {
        boolean finished = false;
        long startTime = -1;
        long openStartTime = -1;
        long duration;
        long fetchDuration;
        long openDuration;

        @Override
        public final String toString() {
            return "LoadingTrace{mDuration=" + duration + ", mFetchDuration=" + fetchDuration + ", mOpenDuration=" + openDuration + '}';
        }

        /**
         * Measures only while finished is true and then clears it, so the first call after reset
         * sets the figures and later calls keep them.
         */
        final void finishLoading() {
            if (!finished) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            duration = now - startTime;
            // Without an open-phase start the whole load counts as fetch time; otherwise open time
            // runs from openStartTime, and anything under 10 ms is stored as 0.
            if (openStartTime == -1) {
                fetchDuration = duration;
            } else {
                openDuration = now - openStartTime;
                openDuration = openDuration < 10 ? 0 : openDuration;
            }
            finished = false;
        }
    }
}
