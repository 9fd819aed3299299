package com.dorderio.app.activity;

import com.dorderio.core.base.EnvironmentKt;

public final class RangeFormatter {
    /**
     * Appends to result without clearing it first, so the returned text includes anything result
     * already held.
     */
    public static String formatRange(int start, StringBuilder result, char delimiter, int end) {
        result.append(EnvironmentKt.toDisplayText(start));
        result.append(delimiter);
        result.append(EnvironmentKt.toDisplayText(end));
        return result.toString();
    }
}
