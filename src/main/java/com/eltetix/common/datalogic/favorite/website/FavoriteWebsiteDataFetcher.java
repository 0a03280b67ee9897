/*
 * Lifecycle observer that delivers a sorted copy of the website favorites to a FetchListener on
 * the main thread. On each resume it registers its single WebsiteListener with the manager, at
 * most once per fetcher, and asks the manager to load. That load either reads the database in the
 * background or re-notifies at once. On destroy the manager listener is removed and the
 * FetchListener cleared.
 */
package com.eltetix.common.datalogic.favorite.website;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.eltetix.common.database.model.Favorite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 收藏网站数据的抓取
 */
public class FavoriteWebsiteDataFetcher implements LifecycleObserver {
    private static final String TAG = "FavoriteWebsiteDataFetcher";
    private WebsiteFavoriteManager.WebsiteListener websiteListener;
    public FetchListener listener;

    public final void register() {
        if (this.websiteListener == null) {
            WebsiteFavoriteManager.WebsiteListener l = new WebsiteFavoriteManager.WebsiteListener() {
                @Override
                public void onChanged(final boolean changed, List<Favorite> favorites) {
                    // Sorting in place only touches this listener's list, since notifyListeners
                    // hands each listener its own copy; Favorite has to be Comparable for this
                    // call.
                    Collections.sort(favorites);
                    final List<Favorite> currentFavorites = new ArrayList<>(favorites);

                    // The boolean passed on is the manager's loaded flag at notify time.
                    if (listener != null) {
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the main thread because destroy may clear the
                                // listener between posting and running.
                                if (listener != null) {
                                    listener.onFetched(changed, currentFavorites);
                                }
                            }
                        });
                    }
                }
            };

            this.websiteListener = l;

            WebsiteFavoriteManager manager = WebsiteFavoriteManager.getInstance();
            if (l != null && !manager.listeners.contains(l)) {
                manager.listeners.add(l);
            }
        }

        // Runs on every resume, so a returning screen is refreshed even when the listener was
        // already registered.
        WebsiteFavoriteManager.getInstance().load(null);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        register();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        WebsiteFavoriteManager manager = WebsiteFavoriteManager.getInstance();
        WebsiteFavoriteManager.WebsiteListener l = this.websiteListener;
        if (l != null) {
            manager.listeners.remove(l);
        }

        this.listener = null;
    }

    public final void removeFavorite(final Favorite data, String from) {
        // Proceeds when at least one url is non-empty; the callback given to the manager does
        // nothing.
        if (!TextUtils.isEmpty(data.getStartUrl()) || !TextUtils.isEmpty(data.getFinishUrl())) {
            WebsiteFavoriteManager.getInstance().remove(data.getStartUrl(), data.getFinishUrl(), new WebsiteFavoriteManager.DoneCallback() {
                @Override
                public final void onDone() {
                }
            }, from);
        }
    }

    public interface FetchListener {
        void onFetched(boolean fromDb, List<Favorite> favorites);
    }
}
