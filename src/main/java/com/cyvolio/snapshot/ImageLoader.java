package com.cyvolio.snapshot;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.eltetix.x.common.transform.RoundedCornerTransformation;

public abstract class ImageLoader {
    /**
     * 加载图片 http:// 或者 snapshot://
     */
    public static void load(String url, ImageView iv, @DrawableRes int placeHolder, int radius) {
        // Null and "" both count as empty here.
        if (TextUtils.isEmpty(url)) {
            iv.setImageResource(placeHolder);
        } else if (url.startsWith("http")) {
            BitmapRequestBuilder<String, Bitmap> builder = Glide.
                    with(iv.getContext())
                    .load(url)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT);

            // Glide applies the array in order, so the image is center cropped first and its
            // corners are rounded on the cropped bitmap; a radius of zero or less adds neither.
            if (radius > 0) {
                builder.transform(new BitmapTransformation[]{
                        new CenterCrop(iv.getContext()),
                        new RoundedCornerTransformation(iv.getContext(), radius)});
            }
            builder.placeholder(placeHolder)
                    .error(placeHolder)
                    .dontAnimate()
                    .into(iv);
        } else {
            // using() replaces the stream loader for this request only, so the model string is
            // handed to SnapshotLoaderFactory.
            BitmapRequestBuilder builder = Glide.
                    with(iv.getContext())
                    .
                            using(SnapshotLoaderFactory.getInstance(iv.getContext()))
                    .
                            load(url)
                    .
                            asBitmap()
                    .
                            diskCacheStrategy(DiskCacheStrategy.RESULT);
            if (radius > 0) {
                builder.transform(new BitmapTransformation[]{
                        new CenterCrop(iv.getContext()),
                        new RoundedCornerTransformation(iv.getContext(), radius)});
            }

            builder.placeholder(placeHolder)
                    .error(placeHolder)
                    .dontAnimate()
                    .into(iv);
        }
    }
}
