/*
 * Appends the string for firstId, then the delimiter, then the string for secondId onto the
 * caller's builder, and returns the builder's whole text, including any text that was already in
 * it.
 */
package com.dorderio.app.activity;

import com.dorderio.core.base.ResourceUtils;

public final class RangeFormatter {
    public static String joinStrings(int firstId, StringBuilder result, char delimiter, int secondId) {
        result.append(ResourceUtils.string(firstId));
        result.append(delimiter);
        result.append(ResourceUtils.string(secondId));
        return result.toString();
    }
}
