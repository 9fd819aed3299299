/*
 * Adapts the PDF library's logger interface: log calls are forwarded unchanged to a project
 * helper, while the decision of which messages are logged stays with the interface's default rule.
 */
package com.dorderio.dynamic;

import com.pspdfkit.utils.PdfLog;

public final class PdfLogAdapter implements PdfLog.Logger {
    public PdfLogAdapter() {
    }

    @Override
    public boolean isLogged(int priority, String tag) {
        // Defers to the interface default, so priority and tag filtering is decided there, not
        // here.
        return PdfLog.Logger.super.isLogged(priority, tag);
    }

    @Override
    public final void log(int priority, String tag, String message, Throwable throwable) {
        PspdfTools.log(priority, tag, message, throwable);
    }

    // Alternative constructor; the argument is not used.
    public PdfLogAdapter(int ignored) {
    }
}
