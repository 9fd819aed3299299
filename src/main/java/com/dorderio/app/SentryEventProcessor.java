package com.dorderio.app;

import io.sentry.IScope;
import io.sentry.ScopeCallback;

/**
 * Passes every event to Dorderio.onEvent. The int constructor ignores its argument.
 */
public final class SentryEventProcessor implements ScopeCallback {
    public SentryEventProcessor() {}

    @Override
    public final void run(IScope event) {
        Dorderio.onEvent(event);
    }

    public SentryEventProcessor(int i) {}
}
