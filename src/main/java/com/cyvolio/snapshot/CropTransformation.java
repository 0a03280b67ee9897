/*
 * Scales a bitmap so it fills the target size exactly while keeping its aspect ratio, then crops
 * the overflow. A wider source is centred horizontally, and a taller-than-wide source keeps its
 * top edge. Glide calls transform with a bitmap pool; the output is taken from the pool or
 * created, and the scaled source is drawn into it through a matrix. getId supplies the fixed key
 * that separates this transformation's cached results.
 */
package com.cyvolio.snapshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public class CropTransformation extends BitmapTransformation {

    /**
     * The key depends only on the class, so every instance shares cached results.
     */
    private final String cacheKey = "crop_" + CropTransformation.class.getCanonicalName() + "_r1";

    public CropTransformation(Context context) {
        super(context);
    }

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap data,
                                     int targetWidth, int targetHeight) {
        Bitmap result = pool.get(targetWidth, targetHeight, data.getConfig());
        if (data == null) {
            return null;
        }

        // When the sizes already match, the source itself is returned and no output bitmap is
        // drawn.
        if (data.getWidth() == targetWidth && data.getHeight() == targetHeight) {
            return data;
        }

        Matrix matrix = new Matrix();
        float scale;
        float dx = 0;
        float dy = 0;

        // Compares aspect ratios by cross multiplication, with no division; e.g. 400x200 into
        // 100x100: 400*100 > 100*200, so scale = 0.5, the scaled width is 200 and dx = -50, which
        // shows the middle 100 columns.
        if (data.getWidth() * targetHeight > targetWidth * data.getHeight()) {
            scale = targetHeight / (float)data.getHeight();
            dx = (targetWidth - data.getWidth() * scale) * 0.5f;
        } else {
            // e.g. 200x400 into 100x100: scale = 0.5, scaled height 200, dy = -50, then reset to 0
            // because width < height.
            scale = targetWidth / (float)data.getWidth();
            dy = (targetHeight - data.getHeight() * scale) * 0.5f;
            // 竖图保持顶部对齐
            if (data.getWidth() < data.getHeight()) {
                dy = 0;
            }
        }

        matrix.setScale(scale, scale);
        // The offsets become whole pixels by adding 0.5 and casting, and the cast truncates toward
        // zero.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        if (result == null) {
            // Falls back to ARGB_8888 when the source reports no config.
            result = Bitmap.createBitmap(targetWidth, targetHeight, data.getConfig() != null ? data.getConfig() : Bitmap.Config.ARGB_8888);
        }

        // Copies the source's alpha flag so that transparent sources stay transparent.
        TransformationUtils.setAlpha(data, result);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(data, matrix, paint);
        return result;
    }

    @Override
    public final String getId() {
        return cacheKey;
    }
}
