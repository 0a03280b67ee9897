/*
 * Removes one site from the shared usual-sites list, rewrites the stored JSON from what remains,
 * and then queues a history reset for that host on HistoryManager's IO executor. Nothing happens
 * when info is null or when no stored entry's host equals info's host.
 */
package com.eltetix.videobox.main.home.sites;

import com.eltetix.common.database.model.HistoryWebsiteInfo;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.main.home.sites.b.SiteHistoryEntry;
import com.eltetix.videobox.web.browser.history.HistoryManager;
import com.eltetix.videobox.web.browser.history.ResetVisitTimeByHostTask;
import com.eltetix.app.common.util.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoveUsualSiteTask implements Runnable {
    final UsualSites owner;
    final HistoryWebsiteInfo info;
    public RemoveUsualSiteTask(UsualSites owner, HistoryWebsiteInfo site) {
        this.owner = owner;
        info = site;
    }

    @Override
    public final void run() {
        if (info != null) {
            SiteHistoryEntry target = null;
            for (SiteHistoryEntry site : UsualSites.usualSites) {
                // String.equals is used, so scheme and case must match exactly. Only the first
                // matching entry is removed.
                if (site.getHost().equals(info.getHost())) {
                    target = site;
                    break;
                }
            }
            if (target != null) {
                UsualSites.usualSites.remove(target);

                // save into sp
                if (UsualSites.usualSites != null) {
                    // The same keys that LoadUsualSitesTask reads are written here, so a later
                    // load sees the list without the removed site.
                    JSONArray array = new JSONArray();
                    try {
                        for (SiteHistoryEntry site : UsualSites.usualSites) {
                            JSONObject object = new JSONObject();
                            object.put("host", site.getHost());
                            object.put("websiteName", site.getWebsiteName());
                            object.put("operateTime", site.getOperateTime());
                            object.put("visitTime", site.getVisitTime());
                            object.put("siteIcon", site.displayName);
                            array.put(object);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    PreferenceHelper sp = new PreferenceHelper(ThunderApplication.getAppContext(), "usually_use_sites");
                    sp.putString("usually_content_sites", array.toString());
                }
                HistoryManager historyManager = HistoryManager.getInstance();
                // The host comes from the removed entry and equals info's host. The reset below
                // runs asynchronously, after the preferences write has already been made.
                final String host = target.getHost();
                //清空历史数据时间访问
                HistoryManager.runOnIoExecutor(new ResetVisitTimeByHostTask(historyManager, host));
            }
        }
    }
}
