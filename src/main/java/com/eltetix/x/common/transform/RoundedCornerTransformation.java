/*
 * A Glide transformation that redraws a bitmap with rounded corners, with a border stroke when
 * borderWidth is positive. It paints onto an ARGB_8888 bitmap the same size as the source, taken
 * from Glide's pool when one matches and otherwise allocated. outWidth and outHeight are not used.
 * getId joins the class name, radius, border width and color, so differently configured instances
 * get distinct cache keys.
 */
package com.eltetix.x.common.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆角转换器
 */

public final class RoundedCornerTransformation extends BitmapTransformation {

    private int borderWidth;
    private int radius;
    private int borderColor = Color.parseColor("#DFE0E2");

    public RoundedCornerTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
        this.borderWidth = 0;
    }

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        // Fields are copied to locals; radius becomes a float for drawRoundRect.
        float radius = this.radius;
        int borderWidth = this.borderWidth;
        int borderColor = this.borderColor;
        if (bitmap == null) {
            return null;
        } else {
            // The pool returns null when it has no matching bitmap, hence the fallback allocation.
            Bitmap output = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (output == null) {
                output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(output);
            Paint bitmapPaint = new Paint();
            // CLAMP repeats edge pixels if the shape reached past the source, but here the
            // rectangle stays within the source bounds.
            bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            bitmapPaint.setAntiAlias(true);
            // The fill is inset by borderWidth on every side, leaving the outer band for the
            // stroke. For example, a 100×80 source with borderWidth 4 fills (4,4)–(96,76); with
            // borderWidth 0 the fill covers the whole bitmap.
            RectF rect = new RectF((float)borderWidth, (float)borderWidth, (float)(bitmap.getWidth() - borderWidth), (float)(bitmap.getHeight() - borderWidth));
            canvas.drawRoundRect(rect, radius, radius, bitmapPaint);
            if(borderWidth > 0) {
                // A stroke is centered on its path, so the path is inset by half the width to keep
                // the stroke inside the bitmap. With borderWidth 4 the path sits at 2 px, and the
                // stroke spans 0–4 px, meeting the edge of the fill.
                float offset = (float)borderWidth / 2.0F;
                rect = new RectF(offset, offset, (float)bitmap.getWidth() - offset, (float)bitmap.getHeight() - offset);
                Paint borderPaint = new Paint();
                borderPaint.setDither(true);
                borderPaint.setAntiAlias(true);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth((float)borderWidth);
                borderPaint.setColor(borderColor);
                canvas.drawRoundRect(rect, radius, radius, borderPaint);
            }

            return output;
        }
    }

    @Override
    public final String getId() {
        // For example, radius 8 with the default border gives "<class name>_8_0_<color int>".
        return this.getClass().getName() + "_" + this.radius + "_" + this.borderWidth + "_" + this.borderColor;
    }
}
