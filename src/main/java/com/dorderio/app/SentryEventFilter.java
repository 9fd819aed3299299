/*
 * Scope callback that passes the Sentry scope to
 * CrashReportingSetup.Companion.setChromeVersionTag; the int constructor ignores its argument.
 */
package com.dorderio.app;

import io.sentry.IScope;
import io.sentry.ScopeCallback;

public final class SentryEventFilter implements ScopeCallback {
    public SentryEventFilter() {}

    @Override
    public final void run(IScope event) {
        CrashReportingSetup.Companion.setChromeVersionTag(event);
    }

    public SentryEventFilter(int i) {}
}
