/*
 * Decides, for each URL the web view requests, whether to serve it from an intercepted fetch. A
 * page URL that matches the host rule set and has not failed before gets a SourceHtmlInjector,
 * whose streamed response carries the page with an added script tag. A URL registered through
 * addInjectedScript gets a ResponseCacheLoader serving JavaScript. Each task started is recorded
 * in pendingResponses. Collections shared with other threads are guarded by locking on the
 * collection itself.
 */
package com.eltetix.videobox.web.browser.webview.cache;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.eltetix.videobox.config.GlobalConfig;
import com.eltetix.videobox.config.model.BlacklistConfig;
import com.eltetix.x.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResourceInterceptor {
    public String pageUrl;
    public HostRuleSet ruleSet;
    /**
     * Intercept tasks started by this interceptor, accessed under its own lock.
     */
    public final ArrayList<InterceptCancelable> pendingResponses = new ArrayList<>(5);
    public boolean released = false;
    public DefaultRules defaultRules = new DefaultRules();
    /**
     * URLs whose intercept failed, added by SourceHtmlInjector.onError; interceptHtml checks it
     * first so these pages load normally afterwards.
     */
    final HashSet<String> loadedUrls = new HashSet<>();
    /**
     * Maps a script URL to the source URL passed to ResponseCacheLoader.
     */
    private final HashMap<String, String> injectedScripts = new HashMap<>();

    /**
     * URL rule sets built from GlobalConfig at construction. Allowed entries go into both
     * allowedUrls and containsUrls. The non-empty strings of the JSON "contains" and "end" arrays
     * are added, and a domain from BlacklistConfig is always put in containsUrls.
     */
    public static final class DefaultRules {
        public HashSet<String> allowedUrls = new HashSet<>();
        public HashSet<String> containsUrls = new HashSet<>();
        public HashSet<String> endUrls = new HashSet<>();

        DefaultRules() {
            loadRules();
        }

        public final void loadRules() {
            HashSet<String> allowed = GlobalConfig.getInstance().extra.allowed;
            if (!CollectionUtils.isEmpty(allowed)) {
                this.allowedUrls.addAll(allowed);
                this.containsUrls.addAll(allowed);
            }
            JSONObject config = GlobalConfig.getInstance().extra.json;
            if (config != null) {
                JSONArray array = config.optJSONArray("contains");
                int i;
                // Missing or empty arrays are skipped; because the fields are sets, calling
                // loadRules again adds no duplicates.
                if (array != null && array.length() > 0) {
                    i = 0;
                    while (i < array.length()) {
                        String value = array.optString(i);
                        if (!TextUtils.isEmpty(value)) {
                            this.containsUrls.add(value);
                        }
                        i++;
                    }
                }
                array = config.optJSONArray("end");
                if (array != null && array.length() > 0) {
                    for (i = 0; i < array.length(); i++) {
                        String value = array.optString(i);
                        if (!TextUtils.isEmpty(value)) {
                            this.endUrls.add(value);
                        }
                    }
                }
            }
            this.containsUrls.add(BlacklistConfig.getYoutubeDomain());
        }
    }

    /**
     * Substring patterns matched against request URLs. matchedUrls caches hits so that a repeated
     * request skips the scan, and both sets are used under the matchedUrls lock.
     */
    public static final class HostRuleSet {
        HashSet<String> patterns = new HashSet<>();
        HashSet<String> matchedUrls = new HashSet<>();

        public HostRuleSet(HashSet<String> rules) {
            if (rules != null) {
                this.patterns.addAll(rules);
            }
        }
    }

    /**
     * Null means the URL is not intercepted and the web view loads it itself.
     */
    public final WebResourceResponse intercept(String uri) {
        WebResourceResponse resolveResource = resolveResource(uri);
        return resolveResource != null ? resolveResource : null;
    }

    private WebResourceResponse resolveResource(String url) {
        // The HTML check comes first, so a URL that both matches a pattern and is registered as a
        // script is served as HTML.
        WebResourceResponse interceptHtml = interceptHtml(url);
        if (interceptHtml != null) {
            return interceptHtml;
        }
        boolean hasScript;
        String sourceUrl;
        // containsKey and get are read under one lock so they agree, and containsKey still finds a
        // key registered with a null source.
        synchronized (this.injectedScripts) {
            hasScript = this.injectedScripts.containsKey(url);
            sourceUrl = this.injectedScripts.get(url);
        }
        if (hasScript) {
            ResponseCacheLoader open = new ResponseCacheLoader("text/javascript", url, sourceUrl).open();
            synchronized (this.pendingResponses) {
                this.pendingResponses.add(open);
            }
            return open.response;
        }
        return null;
    }

    @Nullable
    private WebResourceResponse interceptHtml(String uri) {
        WebResourceResponse response = null;
        boolean loaded;
        synchronized (this.loadedUrls) {
            loaded = this.loadedUrls.contains(uri);
        }
        // Without a rule set, no page is intercepted.
        if (!loaded && this.ruleSet != null) {
            HostRuleSet rules = this.ruleSet;
            // A URL matches when already matched before or when it contains one of the patterns
            boolean matched = false;
            if (!TextUtils.isEmpty(uri)) {
                synchronized (rules.matchedUrls) {
                    if (rules.matchedUrls.contains(uri)) {
                        matched = true;
                    } else if (!rules.patterns.isEmpty()) {
                        for (String pattern : rules.patterns) {
                            if (!TextUtils.isEmpty(pattern) && uri.contains(pattern)) {
                                rules.matchedUrls.add(uri);
                                matched = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (matched) {
                SourceHtmlInjector sourceHtmlInjector = new SourceHtmlInjector(uri, this);
                // The task is recorded before it starts.
                synchronized (this.pendingResponses) {
                    this.pendingResponses.add(sourceHtmlInjector);
                }
                // start returns at once, with a response backed by a pipe that is filled later. If
                // the pipe could not be created, the response is null and the page loads normally.
                response = sourceHtmlInjector.start().getResponse();
            }
        }
        return response;
    }

    /**
     * Locked because it is called from a fetch callback, which may run on a different thread than
     * intercept.
     */
    public final void addInjectedScript(String fileName, String code) {
        synchronized (this.injectedScripts) {
            this.injectedScripts.put(fileName, code);
        }
    }
}
