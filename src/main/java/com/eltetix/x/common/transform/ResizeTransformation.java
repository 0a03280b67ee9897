/*
 * A Glide transformation that passes the requested output size, targetSize and two zeros to
 * BitmapUtils.toCircleBitmap for every transform. The constructor sets targetSize to 0 and nothing
 * here changes it. So getId returns the ID constant followed by "_0", the same key for every
 * instance.
 */
package com.eltetix.x.common.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.eltetix.app.common.util.BitmapUtils;

/**
 * 裁剪指定大小
 */

public class ResizeTransformation extends BitmapTransformation {

    private static final String ID = "com.eltetix.x.common.c.a.a";
    private int                 targetSize;

    public ResizeTransformation(Context context) {
        super(context);
        targetSize = 0;
    }


    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return BitmapUtils.toCircleBitmap(toTransform, outWidth, outHeight, targetSize, 0, 0);
    }

    @Override
    public final String getId() {
        return ID + "_" + targetSize;
    }
}
