/*
 * Grabs the current video frame on a pool thread, fits or crops it to 960x540, saves it as a JPEG
 * and hands the result to a callback. The busy flag admits one capture at a time, and requests
 * arriving during one are dropped with no callback. The saved file's path lands in snapshotPath or
 * lastSnapshotPath, depending on the caller's flag. getRecordPath picks a cache directory on its
 * own. ScreenshotTransform is a Glide transformation that crops to the requested size using pooled
 * bitmaps.
 */
package com.cyvolio.vodplayer.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Environment;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.eltetix.app.common.util.BitmapUtils;
import com.eltetix.x.common.executor.ThreadPools;
import com.cyvolio.snapshot.MediaInfoUtils;
import com.cyvolio.vodplayer.basic.BasicVodPresenter;

import java.io.File;

public final class VideoScreenshotSaver  {

    /**
     * Both paths are written from the worker thread after the file is saved, so they stay
     * unchanged until a capture finishes.
     */
    public String snapshotPath;
    public String lastSnapshotPath;
    BasicVodPresenter player;

    public VideoScreenshotSaver(BasicVodPresenter player) {
        this.player = player;
    }

    /**
     * Set inside the synchronized method and cleared on the worker thread. Volatile lets the next
     * caller's check see the clear.
     */
    volatile boolean busy = false;


    /**
     * Uses the external cache when storage is mounted or not removable, and the internal cache if
     * that yields null. Creates a "record" subdirectory there and returns its path.
     */
    public static String getRecordPath(Context context) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File dirFile = new File(cacheDir, "record");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return new File(cacheDir, "record").getPath();
    }

    /**
     * The callback runs on the pool thread and only when a frame was obtained, so a failed capture
     * just clears busy silently.
     */
    public final synchronized void captureScreenshot(final Context context, final String url, final int position, final boolean lastSnapshot, final ScreenshotCallback callback) {
        if (busy) {
            return;
        }
        busy = true;
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Newer releases read the frame from the live player chain; KITKAT and older
                // decode it from the url at the given position.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    if (player != null && player.player != null && player.player.player != null) {
                        bitmap = player.player.player.getCurrentScreenshot();
                    }
                } else {
                    bitmap = MediaInfoUtils.cutFrame(url, position);
                }
                if (bitmap != null) {
                    bitmap.getWidth();
                    // Wide frames are cropped, narrow ones are fitted and centered
                    if (bitmap.getWidth() < bitmap.getHeight() ||
                            (bitmap.getHeight() > 0 && (bitmap.getWidth() * 1.0 / bitmap.getHeight()) < 1.2)) {
                        if (bitmap == null) {
                            bitmap = null;
                        } else if (bitmap.getWidth() != 960 || bitmap.getHeight() != 540) {
                            Matrix matrix = new Matrix();
                            float scale, dx = 0f, dy = 0f;
                            // Picks the scale so one side fills the frame and the other is
                            // centered. For example, 720x1280: 388800 < 1228800, so scale =
                            // 540/1280 = 0.421875, the width becomes 303.75 and dx = 328.125.
                            if (bitmap.getWidth() * 540 < 960 * bitmap.getHeight()) {
                                scale = 540f / bitmap.getHeight();
                                dx = (960 - bitmap.getWidth() * scale) * 0.5f;
                            } else {
                                scale = 960f / bitmap.getWidth();
                                dy = (540 - bitmap.getHeight() * scale) * 0.5f;
                            }

                            matrix.setScale(scale, scale);
                            // Adding 0.5 before the int cast rounds the non-negative offsets to
                            // the nearest pixel, e.g. 328.125 becomes 328.
                            matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

                            Bitmap target = Bitmap.createBitmap(960, 540, BitmapUtils.getConfigOrDefault(bitmap));
                            // Copies the source's alpha setting onto the target before drawing
                            // into it.
                            TransformationUtils.setAlpha(bitmap, target);
                            Canvas canvas = new Canvas(target);
                            // Filtering smooths the scaled pixels, and dithering reduces banding.
                            Paint paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
                            canvas.drawBitmap(bitmap, matrix, paint);
                            bitmap = target;
                        }
                    } else {
                        bitmap = BitmapUtils.cropToSize(null, bitmap, 960, 540);
                    }
                    // The millisecond timestamp gives each capture its own file name.
                    File file = MediaInfoUtils.getSnapshotFile(MediaInfoUtils.getSnapshotDir(context), "VideoBox_Snapshot_" + System.currentTimeMillis());
                    BitmapUtils.saveBitmap(file, bitmap, Bitmap.CompressFormat.JPEG, 90);
                    if (lastSnapshot) {
                        lastSnapshotPath = file.getPath();
                    } else {
                        snapshotPath = file.getPath();
                    }
                    // Receives the 960x540 result, not the raw frame.
                    callback.onScreenshot(bitmap);
                }
                // Reached whether or not a frame was found, so a null frame does not block later
                // captures.
                busy = false;
            }
        });
    }

    /**
     * Glide transformation that crops the source to the output size.
     */
    static class ScreenshotTransform extends BitmapTransformation {

        public ScreenshotTransform(Context context) {
            super(context);
        }

        @Override
        protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Takes a reusable bitmap at the target size, using ARGB_8888 when the source reports
            // no config.
            final Bitmap bitmap = pool.get(outWidth, outHeight, toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
            Bitmap transformed = BitmapUtils.cropToSize(bitmap, toTransform, outWidth, outHeight);
            // If the crop did not draw into the pooled bitmap, it goes back to the pool, or is
            // recycled when the pool refuses it.
            if (bitmap != null && bitmap != transformed && !pool.put(bitmap)) {
                bitmap.recycle();
            }
            return transformed;
        }

        @Override
        public final String getId() {
            // The transform takes no parameters, so every instance shares one cache key.
            return ScreenshotTransform.class.getName();
        }
    }

    public interface ScreenshotCallback {
        void onScreenshot(Bitmap bitmap);
    }

}
