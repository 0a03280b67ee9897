/*
 * Rebuilds the shared list of frequently used sites from a JSON array kept in the
 * "usually_use_sites" preferences, then, at most once a day, merges recent browsing history into
 * it and writes the result back. run fills UsualSites.usualSites synchronously, while the history
 * query goes through HistoryManager's worker executor. The listener passed with that query merges,
 * sorts, trims to 50 and rewrites the stored JSON. New sites and the new order reach only the
 * preferences, so they show up in memory on the next run. Two stored timestamps drive the refresh:
 * the time of the last successful fetch and the start of the next history query window.
 */
package com.eltetix.videobox.main.home.sites;

import android.net.Uri;
import android.text.TextUtils;

import com.eltetix.common.database.model.HistoryWebsiteInfo;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.main.home.sites.b.SiteHistoryEntry;
import com.eltetix.videobox.util.HostHelper;
import com.eltetix.videobox.web.browser.history.HistoryManager;
import com.eltetix.videobox.web.browser.history.ResetVisitTimeTask;
import com.eltetix.app.common.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoadUsualSitesTask implements Runnable {
    final UsualSites owner;

    public LoadUsualSitesTask(UsualSites owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // A missing key yields null, and a null or empty string leaves the shared list empty after
        // the clear below.
        String jsonData = new PreferenceHelper(ThunderApplication.getAppContext(), "usually_use_sites").
                getString("usually_content_sites", null);

        // Because the list is cleared before parsing, a JSONException on a malformed element
        // leaves only the entries parsed before it.
        UsualSites.usualSites.clear();
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONArray localArray = new JSONArray(jsonData);
                for (int i = 0; i < localArray.length(); i++) {
                    JSONObject object = localArray.getJSONObject(i);
                    SiteHistoryEntry site = new SiteHistoryEntry();
                    site.setHost(object.optString("host"));
                    site.setWebsiteName(object.optString("websiteName"));
                    // The opt getters return 0 for absent fields, so a stored entry missing a
                    // count or time loads with zero instead of failing.
                    site.setOperateTime(object.optLong("operateTime"));
                    site.setVisitTime(object.optInt("visitTime"));
                    // The stored "siteIcon" value is loaded into displayName, mirroring the save
                    // code, which writes displayName under that key.
                    site.displayName = object.optString("siteIcon");
                    UsualSites.usualSites.add(site);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final PreferenceHelper prefs = new PreferenceHelper(ThunderApplication.getAppContext(), "usually_use_sites");
        long getTime = prefs.getLong("usually_content_get_time", 0L);
        long currentTimeMillis;
        // The refresh runs only if there has never been a fetch or at least 86,400,000 ms (24 h)
        // have passed. For example, fetched at T, a run at T+23h skips the merge and keeps the
        // stored list unchanged.
        if (getTime == 0 || (System.currentTimeMillis() - getTime) >= 24 * 60 * 60 * 1000L) {
            long lastTimeMillis = prefs.getLong("usually_query_database_timestamp", 0L);
            currentTimeMillis = System.currentTimeMillis();
            HistoryManager historyManager = HistoryManager.getInstance();
            final long personalTimeStamp;
            // The first query looks back 30 days, which is 30 × 86,400,000 = 2,592,000,000 ms
            // before now. Later queries start from the time recorded by the last successful
            // refresh.
            if (lastTimeMillis == 0L) {
                long dayMillis = 24 * 60 * 60 * 1000L;
                personalTimeStamp = currentTimeMillis - 30 * dayMillis;
            } else {
                personalTimeStamp = lastTimeMillis;
            }
			/* 我的常用数据库记录操作
			 */
            HistoryManager.runOnWorkerExecutor(new ResetVisitTimeTask(historyManager, personalTimeStamp,
                    new HistoryManager.MainThreadListener(new HistoryManager.ResultListener() {
                        @Override
                        public final void onLoaded(List<HistoryWebsiteInfo> data) {
                            // A null result returns without touching either timestamp, so the next
                            // run retries with the same window.
                            if (data != null) {
                                // 得到数据
                                // 记录最近更新时间
                                prefs.putLong("usually_content_get_time", currentTimeMillis);
                                // Both keys take the time captured before the query was posted,
                                // not the time it finished, so history written during the query
                                // falls inside the next window.
                                prefs.putLong("usually_query_database_timestamp", currentTimeMillis);

                                // Stored entries are keyed by websiteName, and any whose host is
                                // now blacklisted is dropped before history is merged in.
                                HashMap<String, SiteHistoryEntry> localMap = new HashMap<>();
                                for (SiteHistoryEntry site : UsualSites.usualSites) {
                                    if (!UsualSites.isInBlackList(site.getHost())) {
                                        localMap.put(site.getWebsiteName(), site);
                                    }
                                }
                                for (int i = 0; i < data.size(); i++) {
                                    // History rows with no host or with zero visits are ignored.
                                    if (!TextUtils.isEmpty(data.get(i).getHost()) && data.get(i).getVisitTime() > 0) {
                                        Uri uir = Uri.parse(data.get(i).getHost());
                                        String host = uir.getHost();
                                        // The normalized host is the key, which must match the
                                        // websiteName written for new entries below, so repeat
                                        // visits fold into one entry.
                                        String name = HostHelper.normalize(host);
                                        if (localMap.containsKey(name)) {
                                            SiteHistoryEntry site = localMap.get(name);
                                            // Counts accumulate: a stored count of 5 plus 3 from
                                            // history gives 8. This entry is the same object held
                                            // in usualSites, so its count changes in memory too.
                                            int networkVisit = data.get(i).getVisitTime() + site.getVisitTime();


                                            site.setVisitTime(networkVisit);
                                        } else {
                                            String scheme = uir.getScheme();
                                            String url = scheme + "://" + host;
                                            SiteHistoryEntry site = new SiteHistoryEntry();
                                            site.setHost(url);
                                            site.setWebsiteName(name);
                                            String icon = UsualSites.getIconByName(name);
                                            site.displayName = icon;
                                            site.setOperateTime(data.get(i).getOperateTime());
                                            site.setVisitTime(data.get(i).getVisitTime());
                                            // The blacklist is checked against the rebuilt URL, so
                                            // a blacklisted host coming from history never enters
                                            // the map.
                                            if (!UsualSites.isInBlackList(site.getHost())) {
                                                localMap.put(name, site);
                                            }

                                        }
                                    }
                                }
                                List<SiteHistoryEntry> smallData;
                                List<SiteHistoryEntry> allSites = new ArrayList<>(localMap.values());
                                try {
                                    // The order comes from SiteHistoryEntry's own ordering. If
                                    // sorting throws, the exception is logged and whatever order
                                    // the list has is what gets trimmed and saved.
                                    Collections.sort(allSites);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // 最多保存 50 个
                                if (allSites.size() > 50) {
                                    smallData = allSites.subList(0, 50);
                                } else {
                                    smallData = allSites;
                                }
                                {
                                    // save into sp
                                    if (smallData != null) {
                                        // These keys must match the ones run reads at startup;
                                        // renaming one side makes stored fields load as empty or
                                        // zero.
                                        JSONArray array = new JSONArray();
                                        try {
                                            for (SiteHistoryEntry site : smallData) {
                                                JSONObject object = new JSONObject();
                                                object.put("host", site.getHost());
                                                object.put("websiteName", site.getWebsiteName());
                                                object.put("operateTime", site.getOperateTime());
                                                object.put("visitTime", site.getVisitTime());
                                                object.put("siteIcon", site.displayName);
                                                array.put(object);

                                            }
                                        } catch (JSONException e) {
                                            // A JSONException stops the loop, but the entries
                                            // added so far are still saved and replace the whole
                                            // stored list.
                                            e.printStackTrace();
                                        }

                                        PreferenceHelper sp = new PreferenceHelper(ThunderApplication.getAppContext(), "usually_use_sites");
                                        sp.putString("usually_content_sites", array.toString());
                                    }
                                }
                            }
                        }

                        // An empty result updates nothing, so neither timestamp moves and the next
                        // run queries the same window again.
                        @Override
                        public final void onEmpty() {
                        }
                    })));
        }
    }
}
