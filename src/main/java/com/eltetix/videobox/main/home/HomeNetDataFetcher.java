/*
 * Loads the home recommendation feed and keeps the merged list of rows the UI shows. At
 * construction a cursor of home id, offset and response time is restored from HomeCache. The
 * cursor is sent with each request and updated from each successful reply. refresh puts new rows
 * at the front and LoadMoreTask adds them at the end, and both parse replies with
 * HomeResponse.parse. Requests are built on a thread pool, and each result reaches the listener
 * through postToMain. A failure before any successful reply falls back to the cached raw reply.
 */
package com.eltetix.videobox.main.home;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltetix.common.util.MediaParser;
import com.eltetix.common.model.MediaItem;
import com.eltetix.videobox.xlui.net.UiBaseNetDataFetcher;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.net.request.JsonObjectBodyRequest;
import com.eltetix.x.common.util.CollectionUtils;
import com.eltetix.x.common.util.UrlCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeNetDataFetcher extends UiBaseNetDataFetcher {
    /**
     * Gets every result together with the full merged list. A null response means the request
     * failed or no cache was stored.
     */
    public HomeDataListener listener;
    /**
     * Only its type field, which is 0, is used here to choose preference keys.
     */
    HomeCache cache;
    /**
     * Paging state sent as request parameters, which LoadMoreTask also reads and updates.
     */
    HomeCursor cursor;
    int homeType;
    /**
     * A copy-on-write list, so it can be iterated while pool-thread callbacks add to it. The
     * listener gets this same list instance.
     */
    List<HomeInfo> items;
    /**
     * Counts successful refresh and load-more replies. It is sent as refresh_times, and while it
     * is 0 a failed refresh loads the cache instead.
     */
    int refreshCount;

    public HomeNetDataFetcher() {
        super("HomeNetDataFetcher");
        this.cursor = new HomeCursor();
        this.items = new CopyOnWriteArrayList();
        this.homeType = 0;
        this.cache = new HomeCache();
        // The offset defaults to an empty string and the response time to 0, and an empty offset
        // is left out of the request.
        this.cursor.offset = HomeCache.prefs().getString(HomeCache.offsetKey(this.cache.type), "");
        this.cursor.homeId = HomeCache.prefs().getString(HomeCache.homeIdKey(this.cache.type));
        this.cursor.responseTime = HomeCache.prefs().getLong(HomeCache.responseTimeKey(this.cache.type), 0L);
    }

    /**
     * Parsed result of one server or cached reply. The code stays -1 unless "ret" is read, so a
     * reply without that field does not count as a success.
     */
    public static final class HomeResponse {
        private String currentOffset;
        int code = -1;
        String message;
        public boolean isEnd;
        String homeId;
        String nextOffset;
        List<HomeInfo> items;
        long responseTime;
        long updateTime = 0;

        public final boolean isSuccess() {
            return this.code == 0;
        }

        /**
         * Fills result from the "data" object and returns the same instance. Each item is parsed
         * into a media item. Its "style" is kept if supported; otherwise a style is looked up from
         * the media type, so an unsupported style with type "video" becomes 200. Items with
         * neither are dropped. If "items" is absent, items stays null.
         */
        static HomeResponse parse(HomeResponse result, JSONObject json, boolean fromCache) {
            result.homeId = json.optString("home_id");
            result.currentOffset = json.optString("current_offset");
            result.nextOffset = json.optString("next_offset");
            result.updateTime = json.optLong("update_time");
            result.responseTime = json.optLong("response_time");
            // A cached page never marks the end of the feed
            if (fromCache) {
                result.isEnd = false;
            } else {
                result.isEnd = json.optBoolean("is_end");
            }
            JSONArray itemArray = json.optJSONArray("items");
            if (itemArray == null) {
                return result;
            }
            result.items = new LinkedList<>();
            for (int i = 0; i < itemArray.length(); i++) {
                MediaItem topic;
                JSONObject item = itemArray.optJSONObject(i);
                if (!(item == null || (topic = MediaParser.parse(item)) == null)) {
                    int style = item.optInt("style", -1);
                    boolean styleAvailable = HomeStyle.isSupportedStyle(style);
                    // Fall back to a style derived from the resource type
                    if (!styleAvailable) {
                        style = HomeStyle.getStyleByName(topic.getType());
                        // getStyleByName returns -1 for unknown names, so only a positive mapped
                        // style is accepted.
                        styleAvailable = style > 0;
                    }
                    if (styleAvailable) {
                        HomeInfo feedItem = new HomeInfo(style);
                        feedItem.data = topic;
                        // theme_id defaults to -1 when absent.
                        feedItem.themeId = item.optInt("theme_id", -1);
                        result.items.add(feedItem);
                    }
                }
            }
            return result;
        }
    }

    public interface HomeDataListener {
        void onData(@Nullable HomeResponse homeResponse, List<HomeInfo> list);
    }

    /**
     * updateTime is never saved, so after construction it is 0. The first successful reply with a
     * nonzero update time then runs duplicate filtering if rows already exist.
     */
    static final class HomeCursor {
        String homeId;
        String offset;
        long responseTime;
        long updateTime;

        private HomeCursor() {
            this.updateTime = 0;
        }
    }

    /**
     * Reads the stored raw reply on a pool thread and reports it like a server reply, but with
     * isEnd forced to false. Cached rows are added only while the list is still empty, so they
     * never duplicate rows already loaded. If nothing is stored, the listener gets null. If
     * parsing fails, only a stack trace is printed and the listener is not called.
     */
    public final void loadCache() {
        ThreadPools.execute(new Runnable() {
            @Override
            public final void run() {
                String data = HomeCache.prefs().getString(HomeCache.homepageKey(HomeNetDataFetcher.this.cache.type));
                if (TextUtils.isEmpty(data)) {
                    final HomeResponse response = null;
                    HomeNetDataFetcher.this.postToMain(new Runnable() {
                        @Override
                        public final void run() {
                            if (HomeNetDataFetcher.this.listener != null) {
                                HomeNetDataFetcher.this.listener.onData(response, HomeNetDataFetcher.this.items);
                            }
                        }
                    });
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    final HomeResponse response = new HomeResponse();
                    // Same envelope as a network reply: a "ret" code, a "msg", and a "data"
                    // object.
                    response.code = json.optInt("ret", -1);
                    response.message = json.optString("msg");
                    JSONObject jsonDataObject = json.optJSONObject("data");
                    if (jsonDataObject != null) {
                        HomeResponse.parse(response, jsonDataObject, true);
                    }
                    if (HomeNetDataFetcher.this.items.isEmpty() && !CollectionUtils.isEmpty(response.items)) {
                        HomeNetDataFetcher.this.items.addAll(response.items);
                    }
                    HomeNetDataFetcher.this.postToMain(new Runnable() {
                        @Override
                        public final void run() {
                            if (HomeNetDataFetcher.this.listener != null) {
                                HomeNetDataFetcher.this.listener.onData(response, HomeNetDataFetcher.this.items);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests a page with refresh_type 1 and puts the new rows at the top of the list. The URL is
     * built on a pool thread from the current cursor, and the request is then queued.
     */
    public final void refresh() {
        ThreadPools.execute(new Runnable() {
            @Override
            public final void run() {
                HashMap<String, Object> params = new HashMap();
                if (!TextUtils.isEmpty(HomeNetDataFetcher.this.cursor.homeId)) {
                    params.put("home_id", HomeNetDataFetcher.this.cursor.homeId);
                }
                if (!TextUtils.isEmpty(HomeNetDataFetcher.this.cursor.offset)) {
                    params.put("offset", HomeNetDataFetcher.this.cursor.offset);
                }
                // Each request asks for at most 8 items.
                params.put("limit", Integer.valueOf(8));
                params.put("refresh_times", Integer.valueOf(HomeNetDataFetcher.this.refreshCount));
                params.put("home_type", Integer.valueOf(HomeNetDataFetcher.this.homeType));
                params.put("refresh_type", Integer.valueOf(1));
                params.put("last_response_time", Long.valueOf(HomeNetDataFetcher.this.cursor.responseTime));
                String url = UrlCodec.buildUrl("http://api.feedhost.example/api/home/v1/feature/lite_home/recommend_list", params);
                JsonObjectBodyRequest request = new JsonObjectBodyRequest(url, new Response.Listener() {
                    @Override
                    public final void onResponse(Object obj) {
                        JSONObject json = (JSONObject) obj;
                        final HomeResponse response = new HomeResponse();
                        response.code = json.optInt("ret", -1);
                        response.message = json.optString("msg");
                        JSONObject dataJsonObject = json.optJSONObject("data");
                        if (dataJsonObject != null) {
                            HomeResponse.parse(response, dataJsonObject, false);
                        }
                        // On success the method counts the reply, filters duplicates, adds the
                        // rows at the front, advances the cursor and notifies. It then saves the
                        // cursor and the whole raw reply as the new cache.
                        if (response.isSuccess()) {
                            HomeNetDataFetcher.this.refreshCount = HomeNetDataFetcher.this.refreshCount + 1;
                            // When the feed changed, drop items that are already shown
                            if (!(HomeNetDataFetcher.this.items.isEmpty() || response.updateTime == HomeNetDataFetcher.this.cursor.updateTime || CollectionUtils.isEmpty(response.items))) {
                                List<HomeInfo> duplicateItems = new ArrayList();
                                for (HomeInfo page : response.items) {
                                    for (HomeInfo localPage : HomeNetDataFetcher.this.items) {
                                        if (TextUtils.equals(localPage.getTopic().getId(), page.getTopic().getId())) {
                                            duplicateItems.add(page);
                                            break;
                                        }
                                    }
                                }
                                if (!duplicateItems.isEmpty()) {
                                    response.items.removeAll(duplicateItems);
                                }
                            }
                            if (!CollectionUtils.isEmpty(response.items)) {
                                // Adding at index 0 shows the new rows above the older ones, in
                                // the order the reply gives them.
                                HomeNetDataFetcher.this.items.addAll(0, response.items);
                            }
                            // The cursor advances even when every row was a duplicate, so the next
                            // request goes on from the new offset.
                            HomeNetDataFetcher.this.cursor.offset = response.nextOffset;
                            HomeNetDataFetcher.this.cursor.homeId = response.homeId;
                            HomeNetDataFetcher.this.cursor.responseTime = response.responseTime;
                            HomeNetDataFetcher.this.cursor.updateTime = response.updateTime;
                            HomeNetDataFetcher.this.postToMain(new Runnable() {
                                @Override
                                public final void run() {
                                    if (HomeNetDataFetcher.this.listener != null) {
                                        HomeNetDataFetcher.this.listener.onData(response, HomeNetDataFetcher.this.items);
                                    }
                                }
                            });
                            // Saving the cursor lets the next launch resume paging, and saving the
                            // raw reply lets loadCache show this page.
                            HomeNetDataFetcher.this.cache.setOffset(HomeNetDataFetcher.this.cursor.offset);
                            HomeNetDataFetcher.this.cache.setHomeId(HomeNetDataFetcher.this.cursor.homeId);
                            HomeNetDataFetcher.this.cache.setLastResponseTime(HomeNetDataFetcher.this.cursor.responseTime);
                            String responseJson = json.toString();
                            HomeCache.prefs().putString(HomeCache.homepageKey(HomeNetDataFetcher.this.cache.type), responseJson);
                            return;
                        } else if (HomeNetDataFetcher.this.refreshCount == 0) {
                            HomeNetDataFetcher.this.loadCache();
                            return;
                        } else {
                            // Later failures keep the current list, and the listener gets the
                            // failed response with its code and message.
                            HomeNetDataFetcher.this.postToMain(new Runnable() {
                                @Override
                                public final void run() {
                                    if (HomeNetDataFetcher.this.listener != null) {
                                        HomeNetDataFetcher.this.listener.onData(response, HomeNetDataFetcher.this.items);
                                    }
                                }
                            });
                            return;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        // Network errors follow the same rule: before any success the cache is
                        // loaded; after that the listener gets null and the unchanged list.
                        if (HomeNetDataFetcher.this.refreshCount == 0) {
                            HomeNetDataFetcher.this.loadCache();
                            return;
                        }
                        final HomeResponse response = null;
                        HomeNetDataFetcher.this.postToMain(new Runnable() {
                            @Override
                            public final void run() {
                                if (HomeNetDataFetcher.this.listener != null) {
                                    HomeNetDataFetcher.this.listener.onData(response, HomeNetDataFetcher.this.items);
                                }
                            }
                        });
                    }
                }, (byte) 0);
                HomeNetDataFetcher.this.addToQueue(request);
            }
        });
    }
}
