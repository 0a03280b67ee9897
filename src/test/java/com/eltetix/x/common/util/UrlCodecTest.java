/*
 * Checks UrlCodec's query building, URL normalizing and domain extraction against fixed inputs,
 * running under Robolectric with a bare Application.
 */
package com.eltetix.x.common.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UrlCodecTest {

    @Test
    public void buildUrlEncodesValuesAndJoinsExistingQuery() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("q", "a b&c");
        params.put("limit", 8);
        // The space becomes + and & becomes %26. The LinkedHashMap keeps q before limit, so the
        // joined order is fixed.
        assertEquals("http://h.example/l?q=a+b%26c&limit=8", UrlCodec.buildUrl("http://h.example/l", params));
        // When the base already has a query, the new pairs go after it joined by &, not behind a
        // second ?.
        assertEquals("http://h.example/l?x=1&q=a+b%26c&limit=8", UrlCodec.buildUrl("http://h.example/l?x=1", params));
        // With a null base, buildQuery yields only the pairs, and the values are left unencoded.
        assertEquals("q=a b&c&limit=8", UrlCodec.buildQuery(null, params));
    }

    @Test
    public void normalizeAndDomain() {
        // The scheme and host are lower-cased while the path keeps its case; the fragment and the
        // trailing slash are dropped.
        assertEquals("http://www.site.example/Path", UrlCodec.normalize("HTTP://WWW.Site.example/Path/#top"));
        assertEquals("www.site.example", UrlCodec.getDomain("https://www.site.example/a?b=1"));
        assertEquals("", UrlCodec.getDomain(null));
    }
}
