/*
 * Process-wide cache of website favorites: an in-memory list guarded by lock and mirrored in the
 * database through FavoriteStorage. Creating the singleton starts a background load that reads all
 * rows and drops duplicate urls. It rewrites storage if any were dropped, then records the highest
 * sequence number and notifies listeners. Adds and removals change the in-memory list under the
 * lock first, then write storage and notify. Every listener receives its own copy of the list with
 * the loaded flag.
 */
package com.eltetix.common.datalogic.favorite.website;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.eltetix.common.database.model.Favorite;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.util.UrlCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WebsiteFavoriteManager {
    static final String TAG = "b";
    private static volatile WebsiteFavoriteManager instance;
    FavoriteStorage storage;
    /**
     * Callers such as the data fetcher add and remove entries directly; notifyListeners copies the
     * list under the lock before iterating.
     */
    List<WebsiteListener> listeners;
    public boolean loaded;
    List<Favorite> favorites;
    /**
     * Highest seq in favorites, incremented by AddFavoriteTask; after loading an empty table it is
     * -1, so the first added favorite gets seq 0.
     */
    int maxSeq;
    final Object lock;

    public interface DoneCallback {
        void onDone();
    }

    public interface WebsiteListener {
        void onChanged(boolean fromDb, List<Favorite> favorites);
    }

    private WebsiteFavoriteManager() {
        this.storage = new FavoriteStorage();
        this.listeners = new ArrayList<>();
        this.loaded = false;
        this.favorites = new ArrayList<>();
        this.maxSeq = 0;
        this.lock = new Object();
        // The first getInstance call therefore already schedules the database read.
        load(null);
    }

    public static WebsiteFavoriteManager getInstance() {
        if (instance == null) {
            synchronized (WebsiteFavoriteManager.class) {
                if (instance == null) {
                    instance = new WebsiteFavoriteManager();
                }
            }
        }

        return instance;
    }

    /**
     * Copies listeners and favorites under the lock but calls listeners outside it, so a listener
     * may call back into the manager and may change its list without affecting other listeners.
     */
    final void notifyListeners() {
        List<WebsiteListener> copyListener;
        List<Favorite> snapshot;
        synchronized (this.lock) {
            copyListener = new ArrayList<>(this.listeners);
            snapshot = new ArrayList<>(this.favorites);
        }

        for (WebsiteListener l : copyListener) {
            List<Favorite> copyFavorites = new ArrayList<>(snapshot);
            l.onChanged(this.loaded, copyFavorites);
        }
    }

    public final boolean contains(String st, String fi) {
        return findFavorite(st, fi) != null;
    }

    /**
     * When already loaded it only re-notifies listeners on the calling thread; otherwise the read
     * runs on the database read executor.
     */
    public final void load(final DoneCallback callback) {
        if (this.loaded) {
            notifyListeners();
        } else {
            ThreadPools.DbExecutors.executeRead(new Runnable() {
                public final void run() {
                    synchronized (WebsiteFavoriteManager.this.lock) {
                        favorites = FavoriteStorage.loadAll();
                        if (favorites == null) {
                            favorites = new ArrayList<>();
                        }

                        loaded = true;
                    }

                    // removeDuplicates takes the lock itself; if it dropped anything, the table is
                    // cleared and refilled from the cleaned list so storage matches memory.
                    if (removeDuplicates()) {
                        FavoriteStorage.clear();
                        FavoriteStorage.saveAll(favorites);
                    }

                    maxSeq = FavoriteSeqHelper.maxSeq(favorites);

                    // The callback runs before listeners are notified, both on the executor
                    // thread.
                    if (callback != null) {
                        callback.onDone();
                    }

                    notifyListeners();
                }
            });
        }
    }

    /**
     * Keeps the first entry for each url and drops a later entry whose start or finish url was
     * already seen as either kind of url. For A(x, y) then B(y, z), B is dropped because y is
     * already in the set. Strings are compared exactly, without urlMatches' normalization, and
     * empty urls never count.
     */
    final boolean removeDuplicates() {
        synchronized (this.lock) {
            boolean dirty = false;
            if (this.favorites != null) {
                Set<String> set = new HashSet<>(this.favorites.size() * 2);
                Iterator<Favorite> iterator = this.favorites.iterator();

                while (iterator.hasNext()) {
                    Favorite favorite = iterator.next();
                    String st = favorite.getStartUrl();
                    String fi = favorite.getFinishUrl();
                    if ((!TextUtils.isEmpty(st) && set.contains(st))
                            || (!TextUtils.isEmpty(fi) && set.contains(fi))) {
                        iterator.remove();
                        dirty = true;
                    } else {
                        if (!TextUtils.isEmpty(st)) {
                            set.add(st);
                        }

                        if (!TextUtils.isEmpty(fi)) {
                            set.add(fi);
                        }
                    }
                }
            }

            return dirty;
        }
    }

    /**
     * Returns the first entry whose start url matches st or whose finish url matches fi after
     * normalization, else null; an empty url on either side never matches.
     */
    private Favorite findFavorite(String st, String fi) {
        synchronized (this.lock) {
            for (Favorite favorite : this.favorites) {
                if (!TextUtils.isEmpty(st) && !TextUtils.isEmpty(favorite.getStartUrl()) && urlMatches(st, favorite.getStartUrl())) {
                    return favorite;
                }

                if (!TextUtils.isEmpty(fi) && !TextUtils.isEmpty(favorite.getFinishUrl()) && urlMatches(fi, favorite.getFinishUrl())) {
                    return favorite;
                }
            }

            return null;
        }
    }

    final boolean removeMatching(String st, String fi) {
        synchronized (this.lock) {
            Iterator<Favorite> iterator = this.favorites.iterator();

            boolean dirty = false;
            while (iterator.hasNext()) {
                Favorite favorite = iterator.next();
                // For st a and fi b, an entry with start c and finish b is kept, since the start
                // urls decide and differ.
                if (!TextUtils.isEmpty(st) && !TextUtils.isEmpty(favorite.getStartUrl())) {
                    // With both start urls present only the start url decides.
                    if (!urlMatches(st, favorite.getStartUrl())) {
                        continue;
                    }
                } else if (TextUtils.isEmpty(fi) || TextUtils.isEmpty(favorite.getFinishUrl())
                        || !urlMatches(fi, favorite.getFinishUrl())) {
                    continue;
                }

                iterator.remove();
                dirty = true;
            }

            return dirty;
        }
    }

    public final void remove(final String st, final String fi, final DoneCallback callback, final String from) {
        // Snapshot taken before removeMatching, which would otherwise drop the entries from the list first.
        final List<Favorite> removed;
        synchronized (this.lock) {
            removed = new ArrayList<>(this.favorites);
            removeMatching(st, fi);
            // What stays in removed are the entries no longer in the list, the ones removeMatching
            // dropped.
            removed.removeAll(this.favorites);
        }
        final Favorite favorite = removed.isEmpty() ? null : removed.get(0);
        // When nothing matched, no database work, callback, notification or event follows.
        if (!removed.isEmpty()) {
            // Deletion, callback and notification run on the database write executor, while the
            // event below is reported at once on the calling thread, only to EventReporter.
            ThreadPools.DbExecutors.executeWrite(new Runnable() {
                public final void run() {
                    FavoriteStorage.delete(removed);
                    if (callback != null) {
                        callback.onDone();
                    }

                    notifyListeners();
                }
            });
            if (favorite != null) {
                String startUrl = favorite.getStartUrl();
                String title = favorite.getTitle();

                if (!TextUtils.isEmpty(startUrl)) {
                    StatEvent event = EventBuilder.create("videobox_favorite", "unfavorite");
                    String host = Uri.parse(startUrl).getHost();
                    event.put("url", startUrl).put("domain", host).put("resourceid", "").put("resource_type", "site")
                            .put("from", from).put("name", title);
                    EventReporter.report(event);
                }
            }
        }
    }

    /**
     * Two non-null urls match when their UrlCodec-normalized forms are equal; two nulls match, and
     * a single null never does.
     */
    private static boolean urlMatches(@Nullable String url1, @Nullable String url2) {
        return url1 != null && url2 != null ? UrlCodec.normalize(url1).equals(UrlCodec.normalize(url2)) : url1 == null && url2 == null;
    }
}
