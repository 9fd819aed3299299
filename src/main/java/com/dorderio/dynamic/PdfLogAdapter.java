package com.dorderio.dynamic;

import com.pspdfkit.utils.PdfLog;
import com.pspdfkit.utils.k_2;

public final class PdfLogAdapter implements PdfLog.Logger {
    public PdfLogAdapter() {
    }

    @Override
    public boolean isLogged(int priority, String tag) {
        return k_2.a(this, priority, tag);
    }

    @Override
    public final void log(int priority, String tag, String message, Throwable throwable) {
        // Each message that reaches this method is passed on unchanged to PspdfTools.log.
        PspdfTools.log(priority, tag, message, throwable);
    }

    // Alternative constructor; the argument is not used.
    public PdfLogAdapter(int ignored) {
    }
}
