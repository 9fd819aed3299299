package com.dorderio.app;

import io.sentry.SentryOptions;
import io.sentry.Hint;
import io.sentry.SentryEvent;

/**
 * Forwards each event and hint to Dorderio.processEvent. The int constructor ignores its argument.
 */
public final class SentryBeforeSendCallback implements SentryOptions.BeforeSendCallback {
    public SentryBeforeSendCallback() {}

    @Override
    public final SentryEvent execute(SentryEvent event, Hint hint) {
        return Dorderio.processEvent(event, hint);
    }

    public SentryBeforeSendCallback(int i) {}
}
