/*
 * Holds the process-wide usual-sites list that the load and remove tasks and SitesActivity change
 * directly, plus helpers for hot-site icon lookup, display-name extraction and blacklist checks
 * against GlobalConfig. The list is a plain static ArrayList, and the single instance only carries
 * the flag that limits blacklist filtering to one pass.
 */
package com.eltetix.videobox.main.home.sites;

import android.text.TextUtils;

import com.eltetix.videobox.config.GlobalConfig;
import com.eltetix.videobox.config.model.HostBlacklist;
import com.eltetix.videobox.main.home.sites.b.SiteEntry;
import com.eltetix.videobox.main.home.sites.b.SiteHistoryEntry;
import com.eltetix.videobox.util.HostHelper;
import com.eltetix.x.common.util.UrlCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UsualSites {
    static ArrayList<SiteHistoryEntry> usualSites = new ArrayList<>();
    private static UsualSites sInstance = new UsualSites();
    /**
     * The icon map is built on the first lookup and never rebuilt, so hot-site config changes
     * after that are not seen.
     */
    private static HashMap<String,String> sNameToIcon;
    public boolean loaded = false;
    private boolean blackListFiltered = false;

    private UsualSites() {
    }

    public static UsualSites getInstance() {
        return sInstance;
    }

    /**
     * 获取热门网站的icon
     */
    public static String getIconByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (sNameToIcon == null) {
            sNameToIcon = new HashMap<>();
            List<SiteEntry> hotSites = GlobalConfig.getInstance().hotSites.sites;
            for (SiteEntry site : hotSites) {
                String icon = site.icon;
                String url = site.url;
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(icon)) {
                    String host = UrlCodec.getDomain(url);
                    if (!TextUtils.isEmpty(host)) {
                        // Both the raw and the normalized domain are stored so either form finds
                        // the icon. Lookups lowercase the name first, so only lowercase keys can
                        // match.
                        sNameToIcon.put(host, icon);
                        sNameToIcon.put(HostHelper.normalize(host), icon);
                    }
                }
            }
        }
        return sNameToIcon.get(name.toLowerCase());
    }

    public static String extractSiteName(String host) {
        String siteName = host;
        if (!TextUtils.isEmpty(siteName)) {
            String[] segs = siteName.split("\\.");
            if (segs != null) {
                for (int i = 0; i < segs.length; i++) {
                    if (!TextUtils.isEmpty(segs[i]) && !segs[i].equalsIgnoreCase("www")
                            && !segs[i].equalsIgnoreCase("m")) {
                        siteName = segs[i];
                        if (!TextUtils.isEmpty(siteName)) {
                            if (siteName.length() == 1) {
                                siteName = "" + Character.toUpperCase(siteName.charAt(0));
                            } else {
                                siteName = Character.toUpperCase(siteName.charAt(0)) + siteName.substring(1);
                            }
                        }
                        break;
                    }
                }
            }
        }
        return siteName;
    }

    final void filterBlackList() {
        // The flag makes filtering run once for the singleton. Entries merged later by
        // LoadUsualSitesTask are checked against the blacklist there instead.
        if (blackListFiltered) {
            return;
        }
        blackListFiltered = true;
        // 过滤出不在黑名单里的
        List<SiteHistoryEntry> filterList = new ArrayList<>();
        for (SiteHistoryEntry site : usualSites) {
            if (!isInBlackList(site.getHost())) {
                filterList.add(site);
            }
        }
        usualSites.clear();
        usualSites.addAll(filterList);
    }

    static boolean isInBlackList(String url) {
        boolean result = false;
        HostBlacklist blacklist = GlobalConfig.getInstance().hotsiteBlack;
        // The domain is lowercased before matching. A URL with no extractable domain is never
        // treated as blacklisted.
        String host = UrlCodec.getDomain(url);
        if (!TextUtils.isEmpty(host)) {
            if (blacklist.hosts.contains(host.toLowerCase())) {
                result = true;
            }
        }
        return result;
    }
}
