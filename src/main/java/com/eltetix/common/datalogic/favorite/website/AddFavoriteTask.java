/*
 * Runnable that adds one website favorite to the WebsiteFavoriteManager it is given. It first
 * drops in-memory entries matching the urls, then builds and persists the new entry with the next
 * sequence number and reports a favorite event. Finally it notifies the manager's listeners and
 * calls the optional callback.
 */
package com.eltetix.common.datalogic.favorite.website;

import android.net.Uri;
import android.text.TextUtils;

import com.eltetix.common.database.model.Favorite;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.AppServerReporter;

public final class AddFavoriteTask implements Runnable {
    final WebsiteFavoriteManager manager;
    final String startUrl;
    final String finishUrl;
    final String title;
    final String from;
    final WebsiteFavoriteManager.DoneCallback callback;

    public AddFavoriteTask(WebsiteFavoriteManager manager, String startUrl, String finishUrl,
                           String title, String from, WebsiteFavoriteManager.DoneCallback callback) {
        this.manager = manager;
        this.startUrl = startUrl;
        this.finishUrl = finishUrl;
        this.title = title;
        this.from = from;
        this.callback = callback;
    }

    public final void run() {
        // removeMatching takes the manager lock itself, so entries matching these urls leave the
        // in-memory list before the new one is added.
        this.manager.removeMatching(this.startUrl, this.finishUrl);
        synchronized (this.manager.lock) {
            Favorite favorite = new Favorite();
            favorite.setStartUrl(this.startUrl);
            favorite.setFinishUrl(this.finishUrl);
            favorite.setUserId(0L);
            favorite.setTitle(this.title);
            // The increment and its use share the lock, so two tasks cannot hand out one number;
            // with maxSeq 4 the new favorite gets seq 5.
            this.manager.maxSeq++;
            favorite.setSeq(this.manager.maxSeq);
            FavoriteStorage.save(favorite);
            this.manager.favorites.add(favorite);
            String url = favorite.getStartUrl();
            String title = favorite.getTitle();
            String from = this.from;

            // Only entries with a non-empty start url are reported, to both the event reporter and
            // the app server.
            if (!TextUtils.isEmpty(url)) {
                StatEvent event = EventBuilder.create("videobox_favorite", "favorite");
                String host = Uri.parse(url).getHost();
                event.put("url", url).put("domain", host).put("resourceid", "").put("resource_type", "site")
                        .put("from", from).put("name", title);
                EventReporter.report(event);
                AppServerReporter.report(event);
            }
        }

        // Called outside the lock because notifyListeners takes it only to copy the lists; the
        // callback runs after listeners have been told.
        this.manager.notifyListeners();
        if (this.callback != null) {
            this.callback.onDone();
        }

    }
}
