package com.cyvolio.snapshot;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.File;
import java.io.InputStream;

public class SnapshotLoaderFactory implements StreamModelLoader {
    private static SnapshotLoaderFactory instance;

    /**
     * Only the first call's context decides the directory; later contexts are ignored.
     */
    public static SnapshotLoaderFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (SnapshotLoaderFactory.class) {
                if (instance == null) {
                    instance = new SnapshotLoaderFactory(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private File cacheDir = null;

    private SnapshotLoaderFactory(Context context) {
        cacheDir = MediaInfoUtils.getSnapshotDir(context);
    }

    @Override
    public final DataFetcher getResourceFetcher(Object model, int width, int height) {
        // Assumes the model is a String.
        String path = (String) model;
        return buildFetcher(path);
    }

    private DataFetcher<InputStream> buildFetcher(String model) {

        final String SNAPSHOT = "snapshot://snapshot/";
        String path = model;
        // The default is two minutes, 120000 ms.
        long duration = 2 * 60 * 1000;

        if (model.startsWith(SNAPSHOT)) {
            try {
                Uri uri = Uri.parse(model);
                // A url without a path parameter gives a null path.
                path = uri.getQueryParameter("path");

                String timeProvided = uri.getQueryParameter("duration");

                // Passes on a tenth of the given duration, at least 2000 ms: 60000 gives 6000, and
                // 10000 gives 1000, raised to 2000. A missing, invalid or non-positive value keeps
                // 120000.
                try {
                    long get = Long.parseLong(timeProvided);
                    if (get > 0) {
                         duration = (long) (get * 0.1);
                         duration = Math.max(2 * 1000, duration);
                    }
                } catch (Exception ignored){
                }

            } catch (Exception ignored) {
            }
        }
        return new SnapshotFetcher(cacheDir, path, duration);
    }
}
