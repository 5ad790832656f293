/*
 * Stand-in for Google Play services' DataMap: Google Play services is served by no package
 * registry here, and the Wearable Data Layer needs a paired phone, which no machine here has.
 * Plain in-process version: String (null allowed) and long values by key. A getter for a missing
 * key, or a key holding the other type, returns null / 0.
 */
package com.google.android.gms.wearable;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DataMap {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    /** A put item keeps its own copy, so later changes to the request do not reach it. */
    DataMap copy() {
        DataMap copy = new DataMap();
        copy.values.putAll(values);
        return copy;
    }
}
