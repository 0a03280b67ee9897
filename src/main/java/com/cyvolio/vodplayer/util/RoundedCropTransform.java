/*
 * Glide transformation that hands the bitmap to `BitmapUtils.toCircleBitmap`, with a 2 dp radius
 * and zero offsets, to crop it to the output size with rounded corners.
 */
package com.cyvolio.vodplayer.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.eltetix.app.common.util.BitmapUtils;
import com.eltetix.app.common.util.DensityUtils;

public class RoundedCropTransform extends BitmapTransformation {
    private final String cropKey = "crop_" + RoundedCropTransform.class.getCanonicalName() + "_r5";
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Converted from dp to pixels when the transform is built, so the value depends on the device
     * density.
     */
    private int radius = DensityUtils.dpToPx(2.0f);

    public RoundedCropTransform(Context context) {
        super(context);
    }

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return BitmapUtils.toCircleBitmap(toTransform, outWidth, outHeight, radius, offsetX, offsetY);
    }

    @Override
    public final String getId() {
        // The cache key includes radius and offsets so Glide keeps distinct results for different
        // settings.
        return cropKey + "_" + radius + "_" + offsetX + "_" + offsetY;
    }
}
