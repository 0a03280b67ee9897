/*
 * Appends ts, nonce and sig query parameters to a URL so a server holding the same secret can
 * check it. signUrl splits the existing query into pairs, URL-encodes each value, adds the
 * timestamp in seconds and the nonce unencoded, and hashes the sorted set with the Signer's
 * secret. The tag is only stored and handed back through getTag.
 */
package com.eltetix.x.common.net.sign;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class UrlSigner {

    private final Signer signer;

    private final String url;
    /**
     * The URL with any query part removed, cut at the first question mark in the constructor.
     */
    protected String baseUrl;
    
    protected String tag = null;

    public UrlSigner(String url, String tag) {
        this.signer = new Signer("yct5xPHGGzYEVJV9RErLJf2HcvhT6maeMjCrVswSJjw=", "+45K/MP/KnVGEaFFc339YMm3M85n3lCvBAGSYvpTFw+kBuQATjv1vQ==");
        this.url = url;
        this.baseUrl = url;
        this.tag = tag;
        if (this.url.contains("?")) {
        	this.baseUrl = this.url.substring(0, this.url.indexOf("?"));
		}
    }
    
    public final String getTag() {
    	return tag;
    }

    private static void addEncodedParam(List<KeyValuePair> params, String key, String value) {
        // Pairs with an empty key, such as the empty segment in a=1&&b=2 or a segment like =x, are
        // dropped rather than signed.
        if (!TextUtils.isEmpty(key)) {
            String encodedValue = Signer.urlEncode(value);
            KeyValuePair pair = new KeyValuePair(key, encodedValue);
            params.add(pair);
        }
    }

    public final String signUrl() {
        final long start = SystemClock.elapsedRealtime();

        // Seconds since the epoch, e.g. 1234567 ms becomes 1234.
        long ts = Signer.timestampMillis() / 1000L;
        String nonce = Signer.randomNonce();

        List<KeyValuePair> params = new ArrayList<KeyValuePair>();

        String[] segments = url.split("\\?");
        if (segments.length > 1) {
            String paramsSegment = segments[1];
            String[] keyValuePairStrs = paramsSegment.split("&");
            for (String keyValueStr : keyValuePairStrs) {
                // For example a query a=1&b gives the pairs a=1 and b with an empty value.
                String[] toks = keyValueStr.split("=");
                if (toks.length > 1) {
                    addEncodedParam(params, toks[0], toks[1]);
                } else if (toks.length == 1) {
                    addEncodedParam(params, toks[0], "");
                }
            }
        }  

        params.add(new KeyValuePair("ts", String.valueOf(ts)));
        params.add(new KeyValuePair("nonce", nonce));

        // If signing fails the URL still gets an empty sig value.
        String sig = "";

        try {
            sig = Signer.sign(params, signer.secret);
        }  catch (IOException e) {
           e.printStackTrace();
        }

        String signString = "ts=" + String.valueOf(ts) + "&nonce=" + nonce + "&sig=" + sig;
        String connectSign = "?";
        // Uses & when the URL already has a query, so url?a=1 becomes
        // url?a=1&ts=...&nonce=...&sig=..., otherwise url?ts=....
        if (url.contains("?")) {
        	connectSign = "&";
		}
        String signedUrl = url + connectSign + signString;

        final long elapsed = SystemClock.elapsedRealtime() - start;

        // Calling on the main thread only prints a stack trace with the elapsed time; the signed
        // URL is still returned.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Throwable t = new IllegalStateException("SignRequestUrl" + " should not be called on main thread. " + elapsed + "ms");
            t.printStackTrace();
        } 

        return signedUrl;
    }
}
