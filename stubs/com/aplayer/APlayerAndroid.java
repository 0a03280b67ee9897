// Stand-in for the APlayer SDK media engine (com.aplayer.APlayerAndroid), which is not served by any Maven registry.
package com.aplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A plain engine: opens a local path, a file descriptor or an http(s) URL (checked on a worker
 * thread), fails on what can't be opened, keeps its state (0 idle, 1 opening, 3 paused, 4 playing,
 * 6 closing), moves its position with the clock while playing and fires the listeners that are set.
 * Events are posted to the main thread, as a real engine delivers them from its own thread. Without a readable container the length is estimated
 * from the byte size at a nominal bit rate.
 */
public class APlayerAndroid {
    static final int STATE_IDLE = 0, STATE_OPENING = 1, STATE_PAUSED = 3, STATE_PLAYING = 4, STATE_CLOSING = 6;
    static final long NOMINAL_BYTES_PER_SECOND = 128 * 1024;

    public interface OnOpenCompleteListener { void onOpenComplete(boolean ok); }
    public interface OnPlayCompleteListener { void onPlayComplete(String result); }
    public interface OnBufferListener { void onBuffer(int percent); }
    public interface OnPlayStateChangeListener { void onPlayStateChange(int state, int oldState); }
    public interface OnSeekCompleteListener { void onSeekComplete(); }
    public interface OnReCreateHwDecoderListener { void onReCreateHwDecoder(); }
    public interface OnFirstFrameRenderListener { void onFirstFrameRender(); }
    public interface OnShowSubtitleListener { void onShowSubtitle(String text); }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, String> config = new HashMap<>();
    private OnOpenCompleteListener openListener;
    private OnPlayCompleteListener completeListener;
    private OnBufferListener bufferListener;
    private OnPlayStateChangeListener stateListener;
    private OnSeekCompleteListener seekListener;
    private OnReCreateHwDecoderListener hwListener;
    private OnFirstFrameRenderListener firstFrameListener;
    private OnShowSubtitleListener subtitleListener;
    private SurfaceView view;

    private int state = STATE_IDLE;
    private int openId;
    private String path;
    private FileDescriptor fd;
    private long size;
    private int duration;
    private int videoWidth, videoHeight;
    private int basePosition;
    private long playStartClock;
    private boolean firstFrameShown;
    private String recordPath;
    private int recordStart;

    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_PLAYING) return;
            basePosition = duration;
            finish("0x0");
        }
    };

    public static String getVersion() {
        return "stand-in 1.0";
    }

    public void setView(SurfaceView view) {
        this.view = view;
    }

    /**
     * The body is empty, so the engine's log output is never switched here, unlike APlayer, which
     * turns its logging on or off with this call.
     */
    public void openLog(boolean enable) {
    }

    /**
     * Values are only stored and never read back, so no setting changes playback, and the result
     * is always 0 whatever the id or value.
     */
    public int setConfig(int id, String value) {
        config.put(id, value);
        return 0;
    }

    public int getState() {
        return state;
    }

    public int getDuration() {
        return state == STATE_IDLE || state == STATE_OPENING ? 0 : duration;
    }

    public int getPosition() {
        if (state == STATE_PLAYING) {
            long pos = basePosition + (SystemClock.uptimeMillis() - playStartClock);
            return (int) Math.min(pos, duration);
        }
        return state == STATE_IDLE || state == STATE_OPENING ? 0 : basePosition;
    }

    public int open(final String url) {
        final int id = beginOpen();
        path = url;
        if (url == null || url.isEmpty()) {
            post(new Runnable() { public void run() { openDone(id, false); } });
            return -1;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean ok = probeHttp(url);
                    post(new Runnable() { public void run() { openDone(id, ok); } });
                }
            }, "aplayer-open").start();
            return 0;
        }
        String local = url.startsWith("file://") ? url.substring(7) : url;
        File file = new File(local);
        final boolean ok = file.isFile() && file.canRead();
        if (ok) {
            path = local;
            size = file.length();
            readContainer(local);
        }
        post(new Runnable() { public void run() { openDone(id, ok); } });
        return ok ? 0 : -1;
    }

    public int open(FileDescriptor descriptor) {
        final int id = beginOpen();
        fd = descriptor;
        boolean valid = descriptor != null && descriptor.valid();
        if (valid) {
            try {
                size = new FileInputStream(descriptor).getChannel().size();
            } catch (IOException e) {
                valid = false;
            }
        }
        final boolean ok = valid;
        post(new Runnable() { public void run() { openDone(id, ok); } });
        return ok ? 0 : -1;
    }

    public int play() {
        if (state != STATE_PAUSED && state != STATE_PLAYING) return -1;
        if (state == STATE_PAUSED) {
            playStartClock = SystemClock.uptimeMillis();
            changeState(STATE_PLAYING);
            scheduleEnd();
            if (!firstFrameShown) {
                firstFrameShown = true;
                post(new Runnable() {
                    public void run() {
                        if (firstFrameListener != null) firstFrameListener.onFirstFrameRender();
                    }
                });
            }
        }
        return 0;
    }

    public int pause() {
        if (state != STATE_PLAYING) return -1;
        basePosition = getPosition();
        handler.removeCallbacks(endOfMedia);
        changeState(STATE_PAUSED);
        return 0;
    }

    public int setPosition(int msec) {
        if (state != STATE_PAUSED && state != STATE_PLAYING) return -1;
        basePosition = Math.max(0, Math.min(msec, duration));
        playStartClock = SystemClock.uptimeMillis();
        if (state == STATE_PLAYING) scheduleEnd();
        post(new Runnable() {
            public void run() {
                if (seekListener != null) seekListener.onSeekComplete();
            }
        });
        return 0;
    }

    /** Closing an open media ends it as stopped by the user ("0x1"). */
    public int close() {
        if (state == STATE_IDLE) return 0;
        if (state == STATE_PLAYING) basePosition = getPosition();
        openId++;
        finish("0x1");
        return 0;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        openId++;
        endRecord();
        state = STATE_IDLE;
        view = null;
    }

    public boolean isRecording() {
        return recordPath != null;
    }

    public boolean startRecord(String outPath) {
        if (recordPath != null || (state != STATE_PLAYING && state != STATE_PAUSED)) return false;
        File out = new File(outPath);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try {
            new FileOutputStream(out).close();
        } catch (IOException e) {
            return false;
        }
        recordPath = outPath;
        recordStart = getPosition();
        return true;
    }

    /** Writes the part of the source between the record start and now into the record file. */
    public int endRecord() {
        if (recordPath == null) return -1;
        String out = recordPath;
        recordPath = null;
        if (path == null || !new File(path).isFile() || duration <= 0) return 0;
        long from = size * recordStart / duration;
        long to = size * Math.max(recordStart, getPosition()) / duration;
        try (RandomAccessFile in = new RandomAccessFile(path, "r"); OutputStream os = new FileOutputStream(out)) {
            in.seek(from);
            byte[] buf = new byte[8192];
            long left = to - from;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                os.write(buf, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    /** The frame on screen: decoded from a local file where possible, else the blank surface. */
    public Bitmap getCurrentScreenshot() {
        if (state != STATE_PLAYING && state != STATE_PAUSED) return null;
        Bitmap frame = null;
        if (path != null && new File(path).isFile()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                frame = retriever.getFrameAtTime(getPosition() * 1000L);
            } catch (RuntimeException ignored) {
            } finally {
                try { retriever.release(); } catch (Exception ignored) { }
            }
        }
        if (frame == null) {
            frame = Bitmap.createBitmap(videoWidth > 0 ? videoWidth : 1280, videoHeight > 0 ? videoHeight : 720,
                    Bitmap.Config.ARGB_8888);
        }
        return frame;
    }

    public void setOnOpenCompleteListener(OnOpenCompleteListener l) { openListener = l; }
    public void setOnPlayCompleteListener(OnPlayCompleteListener l) { completeListener = l; }
    public void setOnBufferListener(OnBufferListener l) { bufferListener = l; }
    public void setOnPlayStateChangeListener(OnPlayStateChangeListener l) { stateListener = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { seekListener = l; }
    public void setOnReCreateHwDecoderListener(OnReCreateHwDecoderListener l) { hwListener = l; }
    public void setOnFirstFrameRenderListener(OnFirstFrameRenderListener l) { firstFrameListener = l; }
    public void setOnShowSubtitleListener(OnShowSubtitleListener l) { subtitleListener = l; }

    public static MediaInfo parseThumbnail(String mediaPath) {
        return parseThumbnail(mediaPath, -1, 0, 0);
    }

    /** Length, size and (when timeMs >= 0) a frame of a local file; null when it can't be opened. */
    public static MediaInfo parseThumbnail(String mediaPath, long timeMs, int width, int height) {
        File file = mediaPath == null ? null : new File(mediaPath);
        if (file == null || !file.isFile()) return null;
        APlayerAndroid probe = new APlayerAndroid();
        probe.size = file.length();
        probe.readContainer(mediaPath);
        MediaInfo info = new MediaInfo();
        info.file_size = probe.size;
        info.duration_ms = probe.duration;
        info.width = probe.videoWidth;
        info.height = probe.videoHeight;
        info.angle = "0";
        if (timeMs >= 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(mediaPath);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (rotation != null) info.angle = rotation;
                Bitmap frame = retriever.getFrameAtTime(timeMs * 1000L);
                if (frame != null) {
                    if (width > 0 && height > 0) frame = Bitmap.createScaledBitmap(frame, width, height, true);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    frame.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    info.bitMap = bytes.toByteArray();
                }
            } catch (RuntimeException ignored) {
            } finally {
                try { retriever.release(); } catch (Exception ignored) { }
            }
        }
        return info;
    }

    public static class MediaInfo {
        public byte[] bitMap;
        public String angle;
        public int width;
        public int height;
        public long duration_ms;
        public long file_size;

        public static Bitmap byteArray2BitMap(byte[] data) {
            return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    }

    // ---- internals ----

    private int beginOpen() {
        handler.removeCallbacks(endOfMedia);
        path = null;
        fd = null;
        size = 0;
        duration = 0;
        videoWidth = videoHeight = 0;
        basePosition = 0;
        firstFrameShown = false;
        changeState(STATE_OPENING);
        return ++openId;
    }

    private void openDone(int id, boolean ok) {
        if (id != openId || state != STATE_OPENING) return;
        if (ok && duration <= 0) {
            duration = (int) Math.max(1000, size * 1000 / NOMINAL_BYTES_PER_SECOND);
        }
        if (ok) {
            changeState(STATE_PAUSED);
            if (bufferListener != null) bufferListener.onBuffer(100);
        } else {
            changeState(STATE_IDLE);
        }
        if (openListener != null) openListener.onOpenComplete(ok);
    }

    private void finish(final String result) {
        handler.removeCallbacks(endOfMedia);
        if (recordPath != null) endRecord();
        changeState(STATE_CLOSING);
        changeState(STATE_IDLE);
        post(new Runnable() {
            public void run() {
                if (completeListener != null) completeListener.onPlayComplete(result);
            }
        });
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        handler.postAtTime(endOfMedia, playStartClock + Math.max(0, duration - basePosition));
    }

    private void changeState(final int newState) {
        final int old = state;
        state = newState;
        if (old == newState) return;
        post(new Runnable() {
            public void run() {
                if (stateListener != null) stateListener.onPlayStateChange(newState, old);
            }
        });
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    private boolean probeHttp(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(local(url)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Range", "bytes=0-");
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) return false;
            long length = conn.getContentLengthLong();
            size = length > 0 ? length : 0;
            InputStream in = conn.getInputStream();
            in.close();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** On this machine the system property videobox.server (host:port) serves the *.example hosts. */
    private static String local(String url) {
        String server = System.getProperty("videobox.server");
        URL parsed;
        try {
            parsed = new URL(url);
        } catch (IOException e) {
            return url;
        }
        if (server == null || server.isEmpty() || !parsed.getHost().toLowerCase().endsWith(".example")) {
            return url;
        }
        return "http://" + server + "/" + parsed.getHost().toLowerCase() + parsed.getFile();
    }

    private void readContainer(String local) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(local);
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException ignored) {
        } finally {
            try { retriever.release(); } catch (Exception ignored) { }
        }
        if (duration <= 0) duration = (int) Math.max(1000, size * 1000 / NOMINAL_BYTES_PER_SECOND);
    }

    private static int parse(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
