/*
 * Tests for null or zero-length strings; whitespace-only input counts as non-empty.
 */
package org.brirazo.utils;

public class StringUtils {

    public static boolean isEmpty(String input) {
        return input == null || input.isEmpty();
    }
}
