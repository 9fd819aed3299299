package com.dorderio.app.activity;

import com.dorderio.core.base.ResourceUtils;

public final class RangeFormatter {
    /**
     * Appends to result without clearing it first, so the returned text includes anything result
     * already held.
     */
    public static String formatRange(int start, StringBuilder result, char delimiter, int end) {
        result.append(ResourceUtils.string(start));
        result.append(delimiter);
        result.append(ResourceUtils.string(end));
        return result.toString();
    }
}
