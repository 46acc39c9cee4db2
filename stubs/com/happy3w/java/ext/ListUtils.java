package com.happy3w.java.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the maker's list utility class: only the members this library calls.
 */
public final class ListUtils {
    private ListUtils() {
    }

    /**
     * Keys each item by the function; a later item with the same key replaces an earlier one.
     */
    public static <K, T> Map<K, T> toMap(List<T> items, Function<T, K> keyFunction) {
        Map<K, T> map = new HashMap<>();
        for (T item : items) {
            map.put(keyFunction.apply(item), item);
        }
        return map;
    }
}
