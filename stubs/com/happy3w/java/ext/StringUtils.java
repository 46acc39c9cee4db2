package com.happy3w.java.ext;

/**
 * Stand-in for the maker's string utility class: only the members this library calls.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean hasText(String text) {
        return text != null && !text.isBlank();
    }
}
