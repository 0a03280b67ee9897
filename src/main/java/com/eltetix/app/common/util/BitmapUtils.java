/*
 * Bitmap helpers: writing a bitmap to a file in a chosen format, scaling a bitmap to fill a target
 * size, and drawing a bitmap inside a circle with an optional ring. The three-argument saveBitmap
 * delegates with quality 100, and cropToSize uses getConfigOrDefault to pick a config when it must
 * allocate its output. Failures while saving are swallowed, so callers get no signal that the file
 * was not written.
 */
package com.eltetix.app.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.renderscript.RenderScript;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {
    public static RenderScript renderScript;

    public static void saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format) {
        saveBitmap(file, bitmap, format, 100);
    }

    public static void saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        FileOutputStream fileOutputStream = null;
        // A null file or bitmap returns without touching the disk.
        if (file != null && bitmap != null) {
            try {
                if (!file.exists()) {
                    // mkdir creates only the last directory level; if higher levels are missing,
                    // createNewFile throws and the catch ends the call without writing.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdir();
                    }
                    file.createNewFile();
                }
                // Opening the stream truncates an existing file, so a failed compress can leave it
                // empty or partial.
                fileOutputStream = new FileOutputStream(file);
                Bitmap b = Bitmap.createBitmap(bitmap);
                // Flush only on a successful compress; the stream is closed either way.
                if (b.compress(format, quality, fileOutputStream)) {
                    fileOutputStream.flush();
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                if (null != fileOutputStream) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (null != fileOutputStream) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                throw th;
            }
        }
    }

    public static Bitmap cropToSize(@Nullable Bitmap reuse, Bitmap from, int toWidth, int toHeight) {
        if (from == null) {
            return null;
        }
        // Matching sizes return the source itself, not a copy, and reuse is ignored.
        if (from.getWidth() == toWidth && from.getHeight() == toHeight) {
            return from;
        }
        Matrix matrix = new Matrix();
        float scale;
        float dy = 0.0f;
        float dx = 0.0f;
        // Compares aspect ratios by cross-multiplying to avoid division. A relatively wider source
        // is scaled to the target height and centred horizontally: 400x200 into 100x100 gives
        // scale 0.5, width 200, dx (100 - 200) * 0.5 = -50. Otherwise it is scaled to the target
        // width and dy is the full overflow, so 200x400 into 100x100 gives dy -100 and the bottom
        // edge aligns.
        if (from.getWidth() * toHeight > from.getHeight() * toWidth) {
            scale = ((float) toHeight) / ((float) from.getHeight());
            dx = (((float) toWidth) - (((float) from.getWidth()) * scale)) * 0.5f;
        } else {
            scale = ((float) toWidth) / ((float) from.getWidth());
            dy = ((float) toHeight) - (((float) from.getHeight()) * scale);
        }
        matrix.setScale(scale, scale);
        // Offsets are snapped to whole pixels by adding 0.5 and truncating; truncation goes toward
        // zero, so dx -50 becomes -49.
        matrix.postTranslate((float) ((int) (dx + 0.5f)), (float) ((int) (dy + 0.5f)));
        // A new bitmap of the target size is allocated in the source's config only when none is
        // passed; a supplied one is drawn over as it is, so it needs to be toWidth by toHeight.
        if (reuse == null) {
            reuse = Bitmap.createBitmap(toWidth, toHeight, getConfigOrDefault(from));
        }
        // Copies the source's alpha setting onto the output before drawing.
        TransformationUtils.setAlpha(from, reuse);
        new Canvas(reuse).drawBitmap(from, matrix, new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG));
        return reuse;
    }

    /**
     * A null config from the bitmap falls back to ARGB_8888.
     */
    public static Bitmap.Config getConfigOrDefault(Bitmap bitmap) {
        if (bitmap.getConfig() != null) {
            return bitmap.getConfig();
        }
        return Bitmap.Config.ARGB_8888;
    }

    /**
     * The shorter source side is scaled to outWidth and drawn from the origin, while the circle
     * radius comes from outHeight minus padding. For a 200x100 source into 80x80 with padding 4:
     * scale 80 / 100 = 0.8, so the image becomes 160x80, its left 80x80 shows, and the circle has
     * radius 36 around (40, 40).
     */
    public static Bitmap toCircleBitmap(@NonNull Bitmap bitmap, int outWidth, int outHeight, int padding, int strokeSize, @ColorInt int strokeColor) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int scaleSize = (int) (((float) outWidth) * 1.0f);
        float radius = ((((float) outHeight) * 1.0f) / 2.0f) - ((float) padding);
        float scale = width > height ? ((float) scaleSize) / ((float) height) : ((float) scaleSize) / ((float) width);
        float centerX = ((float) outWidth) / 2.0f;
        float centerY = ((float) outHeight) / 2.0f;
        Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        int savedFlags = canvas.save();
        Paint paint = new Paint(1);
        paint.setAntiAlias(true);
        // The circle must be drawn first: with SRC_IN the bitmap's pixels survive only where the
        // circle already made the canvas opaque.
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The scale applies only to the bitmap draw; restoreToCount below drops it so the ring is
        // drawn unscaled.
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(savedFlags);
        if (strokeSize > 0) {
            Paint strokePaint = new Paint(1);
            strokePaint.setStrokeWidth((float) strokeSize);
            strokePaint.setColor(strokeColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            // The ring is centred half a stroke outside the mask edge, using integer halving:
            // strokeSize 5 on radius 36 gives a ring radius of 38.
            canvas.drawCircle(centerX, centerY, ((float) (strokeSize / 2)) + radius, strokePaint);
        }
        return output;
    }
}
