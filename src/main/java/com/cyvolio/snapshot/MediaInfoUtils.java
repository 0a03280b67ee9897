/*
 * Helpers around video files: naming and locating cached snapshot images, grabbing a frame at a
 * given time with APlayerAndroid and turning it upright by its rotation tag, and reading duration,
 * size and dimensions. fetchMediaInfo asks the lazily created MediaInfoCache first and falls back
 * to parsing the file, saving results that carry a duration. The snapshot directory is computed
 * once and then kept in a static field.
 */
package com.cyvolio.snapshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.aplayer.APlayerAndroid;
import com.aplayer.APlayerAndroid.MediaInfo;
import com.eltetix.common.database.model.MediaInfoRecord;
import com.eltetix.x.common.util.HashUtil;

import java.io.File;

public final class MediaInfoUtils {
    private static MediaInfoCache mediaInfoCache;

    /**
     * The name is the hash of the path's bytes plus "_full.jpg", so one path always maps to one
     * file; getBytes uses the platform default charset.
     */
    public static File getSnapshotFile(File dir, String path) {
        byte[] input = path.getBytes();
        String hashKey = HashUtil.hash(input);
        return new File(dir, hashKey + "_full.jpg");
    }

    private static File snapshotDir;

    /**
     * Uses the external cache when storage is mounted or not removable, else the internal cache.
     * The directory is not created here, and the first context's result is kept for later calls.
     */
    public static File getSnapshotDir(Context context) {
        if (snapshotDir != null) {
            return snapshotDir;
        }

        File cacheDir = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        }

        if (null == cacheDir) {
            cacheDir = context.getCacheDir();
        }
        snapshotDir = new File(cacheDir, "Snapshots");

        return snapshotDir;
    }

    public static Bitmap cutFrame(String mediaPath, long timeMs) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("cutFrame--");
        logBuilder.append("mediaPath=");
        logBuilder.append(mediaPath);
        logBuilder.append("|");
        logBuilder.append("timeMs=");
        logBuilder.append(timeMs);
        logBuilder.append("|");
        logBuilder.append("width=");
        logBuilder.append(0);
        logBuilder.append("|");
        logBuilder.append("height=");
        logBuilder.append(0);

        if (TextUtils.isEmpty(mediaPath)) {
            return null;
        }

        int videoWidth = 0;
        int videoHeight = 0;

        int rotationAngle = 0;
        // Asks the player library for the frame at timeMs as encoded bytes.
        MediaInfo mediaInfo = APlayerAndroid.parseThumbnail(mediaPath, timeMs, videoWidth, videoHeight);
        // A missing result or empty byte data yields null.
        if (mediaInfo != null && mediaInfo.bitMap != null && mediaInfo.bitMap.length != 0) {
            Bitmap thumbnailBitmap = MediaInfo.byteArray2BitMap(mediaInfo.bitMap);
            logBuilder.append("--");
            logBuilder.append("result=");
            logBuilder.append(thumbnailBitmap.getByteCount());
            logBuilder.append(" ");
            logBuilder.append("angle=");
            logBuilder.append(mediaInfo.angle);

            try {
                // The angle is normalised into 0..359: "-90" gives -90 % 360 = -90, plus 360 =
                // 270; "450" gives 90. Text that does not parse leaves 0.
                if (!TextUtils.isEmpty(mediaInfo.angle)) {
                    rotationAngle = Integer.parseInt(mediaInfo.angle);
                    rotationAngle = rotationAngle % 360;
                    if (rotationAngle < 0) {
                        rotationAngle = rotationAngle + 360;
                    }
                }
            } catch (NumberFormatException e) {
                //解析失败的时候，就不旋转了
            }

            if (rotationAngle != 0) {
                // Any angle other than 90, 180 or 270 returns the frame as decoded.
                if (rotationAngle == 90
                    || rotationAngle == 180
                    || rotationAngle == 270) {
                    int originalWidth = thumbnailBitmap.getWidth();
                    int originalHeight = thumbnailBitmap.getHeight();

                    Matrix matrix = new Matrix();
                    // Rotating about the centre keeps the image centred on the old bounds. For 180
                    // the size is unchanged and no shift is needed.
                    matrix.setRotate(rotationAngle, originalWidth / 2.0f, originalHeight / 2.0f);

                    int resultWidth = thumbnailBitmap.getWidth();
                    int resultHeight = thumbnailBitmap.getHeight();

                    float dx = 0;
                    float dy = 0;

                    switch (rotationAngle) {
                        case 90:
                        case 270:
                            resultWidth = thumbnailBitmap.getHeight();
                            resultHeight = thumbnailBitmap.getWidth();
                            // e.g. 200x100 at 90: the rotated image spans x 50..150 and y
                            // -50..150. dx = 50 - 100 = -50 and dy = 50 move it into the new
                            // 100x200 bitmap.
                            if (originalWidth > originalHeight) {
                                dx = (originalHeight / 2.0f) - (originalWidth / 2.0f);
                                dy = 0 - dx;
                            } else {
                                dy = (originalWidth / 2.0f) - (originalHeight / 2.0f);
                                dx = 0 - dy;
                            }
                            break;
                    }

                    matrix.postTranslate(dx, dy);

                    Bitmap result2 = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint();
                    Canvas canvas = new Canvas(result2);
                    canvas.drawBitmap(thumbnailBitmap, matrix, paint);

                    // The decoded frame is recycled once drawn, so callers hold only the rotated
                    // copy.
                    if (!thumbnailBitmap.isRecycled() && result2 != thumbnailBitmap) {
                        thumbnailBitmap.recycle();
                    }

                    return result2;
                } else {
                    return thumbnailBitmap;
                }
            } else {
                return thumbnailBitmap;
            }
        } else {
            logBuilder.append("--");
            logBuilder.append("result=");
            logBuilder.append((Object) null);
            return null;
        }
    }

    @Nullable
    public static MediaInfoRecord fetchMediaInfo(String path) {
        // A cached row is trusted only with a positive duration and width; otherwise the file is
        // parsed again.
        MediaInfoRecord mediaInfo = getCache().getMediaInfo(path);
        if (mediaInfo != null && mediaInfo.getDuration() > 0 && mediaInfo.getWidth() > 0) {

            StringBuilder debugInfoBuilder = new StringBuilder();
            debugInfoBuilder.append("fetchMediaInfo--cache:");
            debugInfoBuilder.append(" ");
            debugInfoBuilder.append("path=");
            debugInfoBuilder.append(path);
            debugInfoBuilder.append("|");
            debugInfoBuilder.append("size=");
            debugInfoBuilder.append(mediaInfo.getSize());
            debugInfoBuilder.append("|");
            debugInfoBuilder.append("duration=");
            debugInfoBuilder.append(mediaInfo.getDuration());
            debugInfoBuilder.append("|");
            debugInfoBuilder.append("width=");
            debugInfoBuilder.append(mediaInfo.getWidth());
            debugInfoBuilder.append("|");
            debugInfoBuilder.append("height=");
            debugInfoBuilder.append(mediaInfo.getHeight());
            return mediaInfo;
        }
        // The one-argument overload supplies the width, height, duration and file size read below.
        MediaInfo info = APlayerAndroid.parseThumbnail(path);
        if (info != null) {
            MediaInfoRecord result = new MediaInfoRecord();
            result.setWidth(info.width);
            result.setHeight(info.height);
            result.setDuration(info.duration_ms);
            result.setSize(info.file_size);
            // Only results with a positive duration are cached, so a failed parse is retried on
            // the next call.
            if (result.getDuration() > 0) {
                getCache().saveMediaInfo(path, result);
            }

            StringBuilder debugInfoBuilder = new StringBuilder();
            debugInfoBuilder.append("fetchMediaInfo--");
            debugInfoBuilder.append(" ");
            debugInfoBuilder.append("path=");
            debugInfoBuilder.append(path);
            debugInfoBuilder.append("|");
            debugInfoBuilder.append("size=");
            debugInfoBuilder.append(result.getSize());
            debugInfoBuilder.append("|");
            debugInfoBuilder.append("duration=");
            debugInfoBuilder.append(result.getDuration());
            debugInfoBuilder.append("|");
            debugInfoBuilder.append("width=");
            debugInfoBuilder.append(result.getWidth());
            debugInfoBuilder.append("|");
            debugInfoBuilder.append("height=");
            debugInfoBuilder.append(result.getHeight());

            return result;
        }
        return null;
    }

    /**
     * Synchronized so that concurrent callers create and share a single cache.
     */
    private static synchronized MediaInfoCache getCache() {
        if (MediaInfoUtils.mediaInfoCache == null) {
            MediaInfoUtils.mediaInfoCache = new MediaInfoCache();
        }
        return MediaInfoUtils.mediaInfoCache;
    }
}
