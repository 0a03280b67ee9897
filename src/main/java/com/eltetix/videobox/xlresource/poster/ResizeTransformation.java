/*
 * Glide stream loader for ThumbnailModel that turns the requested size into the width and height
 * encoded in the thumbnail URL. It returns an HttpUrlFetcher, which later calls
 * ThumbnailModel.toURL. The sizes must therefore be written here, before that first toURL call
 * builds the URL.
 */
package com.eltetix.videobox.xlresource.poster;

import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.eltetix.common.util.DensityUtil;

import java.io.InputStream;

public final class ResizeTransformation implements StreamModelLoader<ThumbnailModel> {

    private final ModelCache<ThumbnailModel, ThumbnailModel> cache = null;

    @Override
    public final DataFetcher<InputStream> getResourceFetcher(ThumbnailModel model, int width, int height) {
        // With the cache field null, realModel is always the model itself, so the size written to
        // model below is the one toURL sees.
        ThumbnailModel realModel = cache != null ? cache.get(model, width, height) : null;
        if (realModel == null) {
            if (cache != null) {
                cache.put(model, width, height, model);
            }
            realModel = model;
        }
        // Convert the requested size to dp, then scale it by a factor chosen from the screen density.
        int strategy = model.resizeMode;
        float density = DensityUtil.getDensity();
        // Fixed-width mode takes Glide's target width and zeroes the height. Fixed-height mode
        // does the reverse. Custom mode converts the pixel size that PosterLoader stored on the
        // model.
        if (strategy == ThumbnailModel.RESIZE_MODE_DEFAULT_FIXED_WIDTH){
            model.width = (int)(width / density);
            model.height = 0;
        } else if (strategy == ThumbnailModel.RESIZE_MODE_DEFAULT_FIXED_HEIGHT){
            model.width = 0;
            model.height = (int)(height / density);
        } else{
            model.width = (int)(model.width / density);
            model.height = (int)(model.height / density);
        }

        // Example for a Video at density 3: 720 px becomes 240 dp, and the factor 2 gives 480. At
        // density 2 the same item gives 480/2 = 240, then 240 × 1.5 = 360.
        float resizeFactor = 1f;
        if (density < 2){
            resizeFactor = 1f;
        } else if (density < 3){
            resizeFactor = 1.5f;
        } else{
            resizeFactor = 2.f;
        }

        // Adding 0.5 before the int cast rounds to the nearest whole number rather than
        // truncating.
        model.width = (int)(model.width * resizeFactor + 0.5f);
        model.height = (int)(model.height * resizeFactor + 0.5f);
        return new HttpUrlFetcher(realModel);
    }

    public ResizeTransformation() {
        this((byte) 0);
    }

    private ResizeTransformation(byte flag) {
    }
}
