/*
 * Holds the app-wide settings, shared as one lazily created instance. Config text is passed to
 * parseConfigText with a flag saying whether it came from cache. The data is applied only when the
 * text is JSON whose "ret" is 0: its "data" object is then stored and each named section is copied
 * into the matching field. When the text is empty, invalid or has a nonzero "ret", nothing is
 * parsed and the fields keep their earlier values. Every attempt, successful or not, ends by
 * clearing the listener.
 */
package com.eltetix.videobox.config;

import android.text.TextUtils;

import com.eltetix.videobox.config.base.BaseConfig;
import com.eltetix.videobox.config.model.AdConfig;
import com.eltetix.videobox.config.model.BlacklistConfig;
import com.eltetix.videobox.config.model.DefaultRule;
import com.eltetix.videobox.config.model.FeatureSwitch;
import com.eltetix.videobox.config.model.HomeOpConfig;
import com.eltetix.videobox.config.model.HostBlacklist;
import com.eltetix.videobox.config.model.HostMatcher;
import com.eltetix.videobox.config.model.HostRule;
import com.eltetix.videobox.config.model.IntervalAd;
import com.eltetix.videobox.config.model.ItemState;
import com.eltetix.videobox.config.model.PushConfig;
import com.eltetix.videobox.config.model.RuleHolder;
import com.eltetix.videobox.config.model.SearchData;
import com.eltetix.videobox.config.model.SearchWords;
import com.eltetix.videobox.config.model.SitesConfig;
import com.eltetix.videobox.main.home.sites.b.SiteEntry;
import com.eltetix.videobox.search.params.SearchQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 总的配置文件
 */

public class GlobalConfig extends BaseConfig {

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile GlobalConfig instance;

    /**
     * tab相关配置
     */
    public RuleHolder tabConfig = new RuleHolder();

    /**
     * 当前热词
     */
    private SearchData hotWords = new SearchData();

    /**
     * 热门网站
     */
    public SitesConfig hotSites = new SitesConfig();

    /**
     * 热门滚动词
     */
    public SearchWords rollingHotwords = new SearchWords();

    /**
     * 音乐开关
     */
    private FeatureSwitch musicSwitch = new FeatureSwitch();

    /**
     * 通知
     */
    public AdConfig notice;

    /**
     * 启动事件
     */
    public IntervalAd launchEvent;

    /**
     * 在首页上添加的悬浮物
     */
    public HomeOpConfig homePendant;

    /**
     * Set from the "whatsapp" section. If that section is absent, the previous values stay.
     */
    private PushConfig whatsApp = new PushConfig();

    /**
     * selected is true only while the latest parsed data has an "os_tab" section, and is reset to
     * false otherwise.
     */
    public ItemState osTab = new ItemState();

    public HostRule picHost = new HostRule();

    public HostMatcher jsWhite = new HostMatcher();

    public HostBlacklist hotsiteBlack = new HostBlacklist();

    /**
     * 运营上报
     */
    private DefaultRule report = new DefaultRule();

    public BlacklistConfig extra = new BlacklistConfig();

    /**
     * Cleared at the end of every load attempt in onConfigLoaded.
     */
    private ConfigListener listener;

    public interface ConfigListener{

    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private GlobalConfig() {
        super("global_config.json", "https://api.configserver.example/global_config", "global_config.json");
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two racing threads from both constructing one.
     */
    public static GlobalConfig getInstance() {
        if (instance == null) {
            synchronized (GlobalConfig.class) {
                if (instance == null) {
                    instance = new GlobalConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only for JSON with "ret" equal to 0, e.g. {"ret":0,"data":{...}}. The result
     * stays true even if "data" is missing, because value is then null and nothing is applied.
     * {"ret":2}, a missing "ret" (which defaults to -1), empty text or a JSONException all give
     * false and pass null on.
     */
    @Override
    protected final boolean parseConfigText(boolean isCacheFile, String configStr) {
        boolean result = false;
        if (TextUtils.isEmpty(configStr)) {
            onConfigLoaded(isCacheFile, null);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(configStr);
                int ret = jsonObject.optInt("ret", -1);
                if (ret == 0) {
                    JSONObject value = jsonObject.optJSONObject("data");
                    onConfigLoaded(isCacheFile, value);
                    result = true;
                } else {
                    onConfigLoaded(isCacheFile, null);
                }
            } catch (JSONException e) {
                onConfigLoaded(isCacheFile, null);
            }
        }
        return result;
    }

    /**
     * 保存并解析"data"中的配置，之后清除监听
     */
    private void onConfigLoaded(boolean isFromCache, JSONObject value) {
        // A null value skips both the store and the parse, so a failed load leaves all earlier
        // settings in place.
        if (null != value) {
            setJson(value);
            parseConfig(value);
        }

        // The listener is dropped whether or not the load succeeded.
        if (listener != null) {
            listener = null;
        }
    }

    private void parseConfig(JSONObject value) {
        if (value == null) {
            return;
        }
        setJson(value);
        // tab filter
        JSONObject tabObject = value.optJSONObject("tab");
        // Four sections, "tab", "osearch", "tabname" and "search_video_jump", feed the four rules
        // of tabConfig. A missing section hands null to setJson.
        tabConfig.filterRule.setJson(tabObject);
        // tab search
        JSONObject osearchObject = value.optJSONObject("osearch");
        tabConfig.headerRule.setJson(osearchObject);
        JSONObject tabNameObject = value.optJSONObject("tabname");
        tabConfig.baseRule.setJson(tabNameObject);
        JSONObject tabSearch = value.optJSONObject("search_video_jump");
        tabConfig.extraRule.setJson(tabSearch);
        // hot words
        hotWords.rawWords = value.optJSONArray("hotwords");
        // rawWords is overwritten even with null, but items is rebuilt only when the array exists,
        // so the old items survive a missing "hotwords".
        if (hotWords.rawWords != null) {
            ArrayList<SearchQuery> wordList = new ArrayList<>(hotWords.rawWords.length());
            for (int i = 0; i < hotWords.rawWords.length(); i++) {
                JSONObject wordObject = hotWords.rawWords.optJSONObject(i);
                SearchQuery query = new SearchQuery();
                query.keyword = wordObject.optString("word");
                // Key mapping for each entry: word→keyword, star→page (0 when absent),
                // suffix→title, tab→sourceTag, trend→searchType.
                query.page = wordObject.optInt("star", 0);
                query.title = wordObject.optString("suffix");
                query.sourceTag = wordObject.optString("tab");
                // "show"统一为"tvshow"
                if ("show".equals(query.sourceTag)) {
                    query.sourceTag = "tvshow";
                }
                query.searchType = wordObject.optInt("trend");
                wordList.add(query);
            }
            hotWords.items = wordList;
        }
        // rolling hotwords
        rollingHotwords.setWords(value.optJSONArray("rolling_hotwords"));
        hotSites.raw = value.optJSONObject("hotsites");
        List<SiteEntry> siteList = SitesConfig.parseSites(hotSites.raw);
        // raw is always replaced, but the site list is swapped only when parsing yields at least
        // one entry. An empty or absent "hotsites" therefore keeps the old sites.
        if (!siteList.isEmpty()) {
            hotSites.sites.clear();
            hotSites.sites.addAll(siteList);
        }
        // music switch
        JSONObject musicObject = value.optJSONObject("music_switch");
        if (musicObject != null) {
            // A present section without "on" turns music on, while an absent section keeps the
            // previous setting.
            musicSwitch.enabled = musicObject.optBoolean("on", true);
        }
        // These three fields are reassigned on every parse from whatever fromJson builds, even
        // when their section is absent.
        notice = AdConfig.fromJson(value.optJSONObject("notice"));
        launchEvent = IntervalAd.fromJson(value.optJSONObject("launch_event"));
        homePendant = HomeOpConfig.fromJson(value.optJSONObject("home_op_pendant"));
        JSONObject whatsAppObject = value.optJSONObject("whatsapp");
        if (whatsAppObject != null) {
            // As with music, a missing "on" means enabled, and a missing "url" becomes "".
            whatsApp.enabled = whatsAppObject.optBoolean("on", true);
            whatsApp.url = whatsAppObject.optString("url");
        }
        picHost.setJson(value.optJSONObject("pic_host"));
        JSONObject osTabObject = value.optJSONObject("os_tab");
        if (osTabObject != null) {
            osTab.selected = true;
            osTab.title = osTabObject.optString("url");
            osTab.url = osTabObject.optString("img");
            // Defaults apply when keys are absent: landingtype 3 and close_type 1.
            osTab.position = osTabObject.optInt("landingtype", 3);
            osTab.type = osTabObject.optInt("close_type", 1);
        } else {
            osTab.selected = false;
        }
        // Both host lists are reloaded on every parse, receiving null when their array is absent.
        jsWhite.loadHosts(value.optJSONArray("js_white"));
        hotsiteBlack.loadHosts(value.optJSONArray("hotsite_black"));
        report.setJson(value.optJSONObject("report"));
    }
}
