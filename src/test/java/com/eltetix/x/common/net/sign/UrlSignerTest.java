/*
 * Checks request signing. Signer.sign sorts the pairs by key, joins each as key=value with no
 * separator, appends the key and returns the lowercase MD5 hex; UrlSigner.signUrl appends ts,
 * nonce and sig to a URL and keeps any query already on it.
 */
package com.eltetix.x.common.net.sign;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UrlSignerTest {

    @Test
    public void signIsMd5OfSortedPairsThenKey() throws Exception {
        List<KeyValuePair> params = new ArrayList<>(Arrays.asList(
                new KeyValuePair("ts", "100"), new KeyValuePair("a", "2"), new KeyValuePair("nonce", "7")));
        // ts=100, a=2, nonce=7 sort to a, nonce, ts, giving "a=2nonce=7ts=100KEY"; %032x pads
        // leading zeros so the hex is always 32 characters.
        String expected = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest("a=2nonce=7ts=100KEY".getBytes("UTF-8"))));
        assertEquals(expected, Signer.sign(params, "KEY"));
    }

    @Test
    public void signedUrlKeepsQueryAndAppendsTsNonceSig() {
        String plain = new UrlSigner("http://api.ipcheck.example/ip", null).signUrl();
        assertTrue(plain, plain.matches("http://api\\.ipcheck\\.example/ip\\?ts=\\d+&nonce=\\d+&sig=[0-9a-f]{32}"));
        // The query stays as given, space included, with ts following after an ampersand.
        String withQuery = new UrlSigner("http://h.example/p?id=5&q=a b", null).signUrl();
        assertTrue(withQuery, withQuery.startsWith("http://h.example/p?id=5&q=a b&ts="));
        String other = new UrlSigner("http://h.example/p?id=6&q=a b", null).signUrl();
        // Only id differs between the two URLs, and the signatures differ.
        assertNotEquals(sig(withQuery), sig(other));
    }

    /**
     * Everything after "&sig=", which signUrl places last.
     */
    private static String sig(String url) {
        return url.substring(url.indexOf("&sig=") + 5);
    }
}
