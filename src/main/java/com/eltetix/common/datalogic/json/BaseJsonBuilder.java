/*
 * Fluent base for builders that read and write one JSONObject, mData, which no shown code assigns,
 * so a subclass has to set it before any call. The with methods store a value and return this cast
 * to T for chaining, ignoring JSON errors. The put methods return the same builder typed as
 * Object, and the opt methods read values back with defaults.
 */
package com.eltetix.common.datalogic.json;

import android.text.TextUtils;

import com.eltetix.x.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonBuilder<T extends BaseJsonBuilder> {
    protected JSONObject mData;
    
    // Untyped variants that delegate to the chaining methods returning T.
    public Object putInt(String key, int value) {
    	return withInt(key, value);
    }
    public Object putLong(String key, long value) {
    	return withLong(key, value);
    }
    public Object putNonEmptyString(String key, String value) {
    	return withNonEmptyString(key, value);
    }
    public Object putNonEmptyStringList(String key, List value) {
    	return withNonEmptyStringList(key, value);
    }
    public Object putString(String key, String value) {
    	return withString(key, value);
    }
    public Object putStringList(String key, List value) {
    	return withStringList(key, value);
    }
    
    /**
     * The casts to T assume T is the builder's own class; a JSONException, such as from a null
     * key, is swallowed.
     */
    public T withLong(String key, long value) {
        try {
            mData.put(key, value);
        } catch (JSONException ignored) { }

        return (T)this;
    }

    public T withInt(String key, int value) {
        try {
            mData.put(key, value);
        } catch (JSONException ignored) {

        }

        return (T)this;
    }

    /**
     * Per org.json, a null value removes the key instead of storing null.
     */
    public T withString(String key, String value) {
        try {
            mData.put(key, value);
        } catch (JSONException ignored) {

        }

        return (T)this;
    }

    public T withStringList(String key, List<String> values) {
        // A null list is stored as an empty array: withStringList("tags", null) yields "tags": [].
        List<String> list = values == null ? Collections.<String>emptyList() : values;

        try {
            mData.put(key, new JSONArray(list));
        } catch (Throwable ignored) {

        }

        return (T)this;
    }

    /**
     * Null or empty values leave the object untouched, including any earlier value for the key.
     */
    public T withNonEmptyString(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return (T)this;
        }

        try {
            mData.put(key, value);
        } catch (JSONException ignored) {

        }

        return (T)this;
    }

    /**
     * Skips lists CollectionUtils.isEmpty reports empty, leaving any earlier value in place.
     */
    public T withNonEmptyStringList(String key, List<String> values) {
        if (CollectionUtils.isEmpty(values)) {
            return (T)this;
        }

        try {
            mData.put(key, new JSONArray(values));
        } catch (Throwable ignored) {

        }

        return (T)this;
    }

    public int optInt(String key, int defValue) {
        return mData.optInt(key, defValue);
    }

    public long optLong(String key, long defValue) {
        return mData.optLong(key, defValue);
    }

    public String optString(String key, String defValue) {
        return mData.optString(key, defValue);
    }

    /**
     * Returns defValue when the key is missing or not an array; otherwise it copies each element
     * as a string, skipping those optString gives null for.
     */
    public ArrayList<String> optStringList(String key, ArrayList<String> defValue) {
        JSONArray jsonArray = mData.optJSONArray(key);
        if (jsonArray == null) {
            return defValue;
        } else {
            ArrayList<String> ret = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String v = jsonArray.optString(i, null);
                if (v == null) continue;
                ret.add(v);
            }

            return ret;
        }
    }

    /**
     * The one-argument getters default to 0, 0L, null and null.
     */
    public int optInt(String key) {
        return this.optInt(key, 0);
    }

    public long optLong(String key) {
        return this.optLong(key, 0L);
    }

    public String optString(String key) {
        return this.optString(key, null);
    }

    public ArrayList<String> optStringList(String key) {
        return this.optStringList(key, null);
    }
}
