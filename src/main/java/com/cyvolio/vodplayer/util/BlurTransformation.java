/*
 * Glide transformation that produces a blurred background. It shrinks the source to one eighth of
 * its width, adjusting the height so the result has the output's aspect ratio. It then blurs the
 * small bitmap with RenderScript's intrinsic blur, reusing a RenderScript context cached in
 * `BitmapUtils`. The small blurred bitmap is returned as is.
 */
package com.cyvolio.vodplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.eltetix.app.common.AppGlobals;
import com.eltetix.app.common.util.BitmapUtils;

public class BlurTransformation extends BitmapTransformation {
    private final String blurKey = "crop_" + BlurTransformation.class.getCanonicalName() + "_r5";
    /**
     * Downscale factor; blurring the smaller bitmap costs less, and scaling it back up for display
     * adds further softening.
     */
    private float scale = 1 / 8f;
    /**
     * Blur radius in pixels of the downscaled bitmap; the intrinsic blur accepts values above 0 up
     * to 25.
     */
    private int radius = 20;

    public BlurTransformation(Context context) {
        super(context);
    }

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int w1 = toTransform.getWidth();
        int h1 = toTransform.getHeight();
        Matrix matrix = new Matrix();
        // The vertical factor corrects for the output aspect ratio. For an 800x400 source and
        // 400x400 output, x is 0.125 and y is 0.125*(400/400)/(400/800)=0.25, giving a 100x100
        // bitmap.
        matrix.postScale(scale, scale * ((float) outHeight / (float) h1) / ((float) outWidth / (float) w1));
        Bitmap returnBitmap = Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);

        //取得一个泛型的Context
        Context context = AppGlobals.InstanceHolder.instance.application;
        int blurRadius = radius;
        // RenderScript 实例全局复用
        RenderScript renderScript = BitmapUtils.renderScript;
        // Created on first use from the application context, then shared through `BitmapUtils` for
        // later transforms.
        if (renderScript == null) {
            renderScript = RenderScript.create(context.getApplicationContext());
            BitmapUtils.renderScript = renderScript;
        }
        Allocation input = Allocation.createFromBitmap(renderScript, returnBitmap);
        Allocation output = Allocation.createTyped(renderScript, input.getType());
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blur.setInput(input);
        blur.setRadius(blurRadius);
        blur.forEach(output);
        // The blurred pixels are written back into the scaled bitmap, so no extra output bitmap is
        // allocated.
        output.copyTo(returnBitmap);
        // Allocations and the script are destroyed on each call; only the RenderScript context is
        // kept.
        input.destroy();
        output.destroy();
        blur.destroy();
        return returnBitmap;
    }

    @Override
    public final String getId() {
        // Glide uses this id as a cache key, so it includes the radius.
        return blurKey + "_radius_" + radius;
    }
}
