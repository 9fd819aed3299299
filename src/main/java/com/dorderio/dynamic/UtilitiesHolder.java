package com.dorderio.dynamic;

import androidx.compose.runtime.internal.StabilityInferred;

import com.dorderio.app.utilities.PdfTools;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class UtilitiesHolder {
    @NotNull
    public static final UtilitiesHolder INSTANCE = new UtilitiesHolder();

    /**
     * Set once when the class loads; getInstance always returns this same object.
     */
    @NotNull
    public static final PdfTools instance = AmplitudeAnalytics.INSTANCE;
    public static final int STABILITY = 8;

    private UtilitiesHolder() {
    }

    @NotNull
    public final PdfTools getInstance() {
        return instance;
    }
}
