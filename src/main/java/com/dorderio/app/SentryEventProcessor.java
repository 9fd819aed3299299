package com.dorderio.app;

import io.sentry.a1_2;
import io.sentry.r3_2;

/**
 * Passes every event to Dorderio.onEvent. The int constructor ignores its argument.
 */
public final class SentryEventProcessor implements r3_2 {
    public SentryEventProcessor() {}

    @Override
    public final void a(a1_2 event) {
        Dorderio.onEvent(event);
    }

    public SentryEventProcessor(int i) {}
}
