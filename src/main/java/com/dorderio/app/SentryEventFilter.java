package com.dorderio.app;

import io.sentry.a1_2;
import io.sentry.r3_2;

public final class SentryEventFilter implements r3_2 {
    public SentryEventFilter() {}

    @Override
    public final void a(a1_2 event) {
        // Each event goes to setChromeVersionTag. The int constructor ignores its argument.
        Dorderio$initHttpClients$3$1.setChromeVersionTag(event);
    }

    public SentryEventFilter(int i) {}
}
