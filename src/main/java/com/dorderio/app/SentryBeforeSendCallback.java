package com.dorderio.app;

import io.sentry.SentryOptions;
import io.sentry.e0_2;
import io.sentry.s5;

/**
 * Forwards each event and hint to Dorderio.processEvent. The int constructor ignores its argument.
 */
public final class SentryBeforeSendCallback implements SentryOptions.d_2 {
    public SentryBeforeSendCallback() {}

    @Override
    public final s5 a(s5 event, e0_2 hint) {
        return Dorderio.processEvent(event, hint);
    }

    public SentryBeforeSendCallback(int i) {}
}
