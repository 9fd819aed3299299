/*
 * A singleton that holds one shared analytics tracker, fixed at class load from another singleton
 * and handed back unchanged by its getter.
 */
package com.dorderio.dynamic;

import androidx.compose.runtime.internal.StabilityInferred;

import com.dorderio.app.utilities.AnalyticsTracker;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class UtilitiesHolder {
    @NotNull
    public static final UtilitiesHolder INSTANCE = new UtilitiesHolder();

    /**
     * Set during static initialization and final, so every call to getInstance returns this same
     * object.
     */
    @NotNull
    public static final AnalyticsTracker instance = AmplitudeAnalytics.INSTANCE;
    public static final int STABILITY = 8;

    private UtilitiesHolder() {
    }

    @NotNull
    public final AnalyticsTracker getInstance() {
        return instance;
    }
}
