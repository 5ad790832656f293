/*
 * Process-wide static store holding a string key-value map and a shared list of Mapping objects.
 * The private constructor means it is used only through its static methods. Entries stay for as
 * long as the class is loaded, because nothing here evicts them.
 */
package org.quavalin.kentekeninfo.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cache {

    private static Map<String, String> cache = new HashMap<>();
    private static List<Mapping> mapping = new ArrayList<>();

    private Cache() {
    }

    public static boolean has(String key) {
        return cache.containsKey(key);
    }

    public static void put(String key, String value) {
        cache.put(key, value);
    }

    public static String get(String key) {
        return cache.get(key);
    }

    public static void clearMapping() {
        mapping.clear();
    }

    /**
     * setMapping must be given a non-null list, because hasMapping and clearMapping call methods
     * on it directly.
     */
    public static boolean hasMapping() {
        return !mapping.isEmpty();
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller change the cache.
     */
    public static List<Mapping> getMapping() {
        return mapping;
    }

    public static void setMapping(List<Mapping> mapping) {
        Cache.mapping = mapping;
    }

}
