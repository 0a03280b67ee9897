package com.cyvolio.snapshot;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.e;
import com.eltetix.x.common.transform.RoundedCornerTransformation;

public abstract class ImageLoader {
    /**
     * 加载图片 http:// 或者 snapshot://
     */
    public static void load(String url, ImageView iv, @DrawableRes int placeHolder, int radius) {
        // An empty url only sets the placeholder and starts no Glide request.
        if (TextUtils.isEmpty(url)) {
            iv.setImageResource(placeHolder);
        } else if (url.startsWith("http")) {
            BitmapRequestBuilder<String, Bitmap> builder = Glide.
                    c(iv.getContext())
                    .a(url)
                    .a()
                    .a(DiskCacheStrategy.RESULT);

            // A radius of 0 or less skips both transformations, not only the rounding. The two are
            // applied in this order.
            if (radius > 0) {
                builder.a(new BitmapTransformation[]{
                        new e(iv.getContext()),
                        new RoundedCornerTransformation(iv.getContext(), radius)});
            }
            builder.a(placeHolder)
                    .c(placeHolder)
                    .a()
                    .a(iv);
        } else {
            BitmapRequestBuilder builder = Glide.
                    c(iv.getContext())
                    .
                            a(SnapshotLoaderFactory.getInstance(iv.getContext()))
                    .
                            a(url)
                    .
                            a()
                    .
                            a(DiskCacheStrategy.RESULT);
            if (radius > 0) {
                builder.a(new BitmapTransformation[]{
                        new e(iv.getContext()),
                        new RoundedCornerTransformation(iv.getContext(), radius)});
            }

            builder.a(placeHolder)
                    .c(placeHolder)
                    .a()
                    .a(iv);
        }
    }
}
