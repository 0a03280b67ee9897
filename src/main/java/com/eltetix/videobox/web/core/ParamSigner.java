/*
 * Signs a parameter map by hashing its values, taken in key order and followed by a fixed suffix,
 * and adding the hash under verify.
 */
package com.eltetix.videobox.web.core;

import com.eltetix.x.common.util.HashUtil;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 参数签名
 */
public final class ParamSigner {

    /**
     * Returns a new key-sorted map rather than the given one, and an empty map is returned
     * unchanged with no verify. Values are joined without separators, so {b: "2", a: "1"} hashes
     * "12" plus the suffix.
     */
    public static Map<String, Object> signParams(Map<String, Object> params) {
        if (params.isEmpty()) {
            return params;
        }
        Map<String, Object> data = sortedByKey(params);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry entry : data.entrySet()) {
            builder.append(entry.getValue());
        }
        String verify = HashUtil.hash((builder.toString() + "YOUR_VERIFY_KEY").getBytes());
        data.put("verify", verify);
        return data;
    }

    private static Map<String, Object> sortedByKey(Map<String, Object> params) {
        Map<String, Object> data;
        if (params.isEmpty()) {
            data = null;
        } else {
            data = new TreeMap<>(new KeyOrderComparator());
            data.putAll(params);
        }
        return data;
    }

    /**
     * Orders keys by String.compareTo; any key that is not a String would throw
     * ClassCastException.
     */
    @SuppressWarnings("all")
    private static final class KeyOrderComparator implements Comparator {

        @Override
        public int compare(Object first, Object second) {
            return ((String) first).compareTo((String) second);
        }
    }
}
