// Stand-in for Google Play services' Wearable DataMap: the typed key/value content of a data item.
// A missing key, or one of another type, gives the default.
package com.google.android.gms.wearable;

import java.util.HashMap;

/**
 * Holds only boolean, int, long and String values; the real DataMap also carries arrays, assets
 * and nested maps.
 */
public class DataMap {
    private final HashMap<String, Object> map = new HashMap<>();

    DataMap copy() {
        DataMap copy = new DataMap();
        copy.map.putAll(map);
        return copy;
    }

    public void putBoolean(String key, boolean value) {
        map.put(key, value);
    }

    public void putInt(String key, int value) {
        map.put(key, value);
    }

    public void putLong(String key, long value) {
        map.put(key, value);
    }

    public void putString(String key, String value) {
        map.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = map.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getInt(String key) {
        Object value = map.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public long getLong(String key) {
        Object value = map.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = map.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
