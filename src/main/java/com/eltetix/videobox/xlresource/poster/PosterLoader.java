/*
 * Loads poster and background images for media items into image views through Glide, using a
 * ThumbnailModel for the URL and ResizeTransformation as the loader. loadPoster and
 * loadVodBackground differ only in the default drawable they pass to loadImage. loadImage may
 * rewrite IMDb poster URLs and picks a pixel width from the item's class. It remembers the URL of
 * the bitmap shown in each view in a view tag. A view that already shows the same URL is therefore
 * not reloaded when it is bound again.
 */
package com.eltetix.videobox.xlresource.poster;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.Headers;
import com.eltetix.common.util.DensityUtil;
import com.eltetix.common.model.AlbumItem;
import com.eltetix.common.model.ImdbItem;
import com.eltetix.common.model.MediaItem;
import com.eltetix.common.model.PersonItem;
import com.eltetix.common.model.SongItem;
import com.eltetix.common.model.Video;
import com.eltetix.videobox.R;
import com.eltetix.videobox.config.GlobalConfig;
import com.eltetix.x.common.net.request.ApiRequest;

import java.util.Locale;
import java.util.Map;

public abstract class PosterLoader {

    public static void loadPoster(MediaItem item, ImageView view) {
        PosterLoader.loadImage(item, view, R.drawable.poster_default);
    }

    public static void loadVodBackground(MediaItem item, ImageView view) {
        PosterLoader.loadImage(item, view, R.drawable.vod_player_default_bg);
    }

    /**
     * View tag key that holds the poster URL whose bitmap is currently shown in a view. loadImage
     * reads it, and the Glide target writes it once a bitmap arrives.
     */
    static int posterTagKey = R.id.home_item_poster;

    private static void loadImage(MediaItem item, ImageView view, int defRes) {
        String posterUrl = item.getPoster();
        // IMDb posters get size and quality markers inserted before the last dot, so "a/b.jpg"
        // becomes "a/b._V1_UX326_AL_QL50.jpg". A URL without a dot is left unchanged.
        if (posterUrl != null && "imdb".equals(item.getType()) && item instanceof ImdbItem && "imdb".equals(((ImdbItem) item).link)) {
            String imdbPosterUrl = posterUrl;
            int index = imdbPosterUrl.lastIndexOf('.');
            if (index >= 0) {
                final String format = "._V1_UX%1$d_AL_QL%2$d";

                int posterWidth = 326;
                int posterQuality = 50;

                String prefix = imdbPosterUrl.substring(0, index);
                String suffix = imdbPosterUrl.substring(index);

                StringBuilder stringBuilder = new StringBuilder(prefix);
                stringBuilder.append(String.format(Locale.US, format, posterWidth, posterQuality));
                stringBuilder.append(suffix);

                posterUrl = stringBuilder.toString();
            }
        }
        // A null or empty URL cancels any pending load, clears the remembered URL and shows the
        // default drawable.
        if (TextUtils.isEmpty(posterUrl)) {
            view.setTag(posterTagKey, null);
            Glide.clear(view);
            view.setImageResource(defRes);
        } else {
            String key = (String) view.getTag(posterTagKey);
            // The view already shows this exact URL, so no request is made. This avoids flicker
            // when a recycled view is bound to the same item again.
            if (!TextUtils.equals(key, posterUrl)) {
                // The tag is cleared and the old request cancelled before the new load starts. An
                // interrupted load therefore cannot leave a key that would suppress the next
                // attempt.
                view.setTag(posterTagKey, null);

                Glide.clear(view);

                // Target width in pixels chosen by item class, for example a Video at density 2
                // gives 480. Other classes keep -1, which leaves the model in fixed-width mode so
                // that ResizeTransformation uses Glide's requested width instead.
                int width = -1;
                if (item instanceof ImdbItem) {
                    width = (int) (108 * DensityUtil.getDensity());
                } else if (item instanceof Video) {
                    width = (int) (240 * DensityUtil.getDensity());
                } else if (item instanceof SongItem || item instanceof AlbumItem) {
                    width = (int) (108 * DensityUtil.getDensity());
                } else if (item instanceof PersonItem) {
                    width = (int) (64 * DensityUtil.getDensity());
                }

                Context context = view.getContext();
                final String baseUrl = GlobalConfig.getInstance().picHost.url;

                Headers headers;
                // Without a configured picture host, the model is fetched directly with Glide's
                // default headers. Otherwise the common API parameters are sent as headers, read
                // again each time getHeaders is called.
                if (TextUtils.isEmpty(baseUrl)) {
                    headers = Headers.DEFAULT;
                } else {
                    headers = new Headers() {
                        @Override
                        public final Map<String, String> getHeaders() {
                            return ApiRequest.getCommonParams();
                        }
                    };
                }
                final ThumbnailModel model = new ThumbnailModel(baseUrl, posterUrl, headers);
                if (width > 0) {
                    model.width = width;
                    model.resizeMode = ThumbnailModel.RESIZE_MODE_CUSTOM_SIZE;
                }

                // Effectively-final copy of the possibly rewritten URL, so the anonymous target
                // can record it.
                final String posterUrl2 = posterUrl;
                Glide.with(context)
                        .using(new ResizeTransformation())
                        .load(model)
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(defRes)
                        .error(defRes)
                        .dontAnimate()
                        .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(view) {
                            // The tag is set only when a bitmap is actually delivered, so a
                            // placeholder or error drawable never marks the URL as loaded.
                            @Override
                            protected final void setResource(Bitmap bitmap) {
                                getView().setTag(posterTagKey, posterUrl2);
                                getView().setImageBitmap(bitmap);

                            }
                        });
            }
        }
    }
}
