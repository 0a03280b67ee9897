/*
 * Lazily created process-wide favorite manager, reached only through getInstance, together with
 * the FavoriteRequest value type. A FavoriteRequest bundles the urls, title, source, resource id,
 * timestamp, type and callback of one favorite action. Callers build a request and pass it to
 * checkFavorite, which screens out requests lacking a url before deferring to isFavorite.
 */
package com.eltetix.common.datalogic.favorite;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

public class FavoriteManager {
    /**
     * Volatile so the double-checked lazy init in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile FavoriteManager instance;

    private FavoriteManager() {
    }

    /**
     * The unlocked first check avoids locking once the instance exists; the second check inside
     * the lock stops two racing threads from each creating one.
     */
    public static FavoriteManager getInstance() {
        if (instance == null) {
            synchronized (FavoriteManager.class) {
                if (instance == null) {
                    instance = new FavoriteManager();
                }
            }
        }

        return instance;
    }

    public static final class FavoriteRequest {
        final String startUrl;
        final String finishUrl;
        private final String title;
        private final String from;
        private final String resourceId;
        private final long timestamp;
        final FavoriteCallback callback;

        final FavoriteTypes.FavoriteType option;

        public FavoriteRequest(String stUrl,
                               String fiUrl,
                               String title,
                               String from,
                               String resourceId,
                               long timestamp,
                               FavoriteTypes.FavoriteType option,
                               FavoriteCallback callback) {
            this.startUrl = stUrl;
            this.finishUrl = fiUrl;
            this.title = title;
            this.from = from;
            this.resourceId = resourceId;
            this.timestamp = timestamp;
            this.option = option;
            this.callback = callback;
        }
    }

    private FavoriteState state = new FavoriteState();

    public List<FavoriteListener> listeners = new LinkedList<>();

    private boolean initialized;

    /**
     * Returns false at once when either url is null or empty, so isFavorite only sees requests
     * with both urls set.
     */
    public final boolean checkFavorite(FavoriteRequest req) {
        if (TextUtils.isEmpty(req.startUrl) || TextUtils.isEmpty(req.finishUrl)) {
            return false;
        } else {
            return isFavorite(req.startUrl, req.finishUrl);
        }
    }

    public final boolean isFavorite(String startUrl, String finishUrl) {
        return false;
    }
}
