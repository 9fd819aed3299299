package com.dorderio.app;

import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.d4_2;

public final class SentryAndroidOptionsConfigurator implements d4_2.a_2 {
    public SentryAndroidOptionsConfigurator() {}

    @Override
    public final void a(SentryOptions options) {
        // The cast assumes SentryAndroidOptions. Any other options subtype throws
        // ClassCastException here.
        Dorderio.configure((SentryAndroidOptions) options);
    }

    public SentryAndroidOptionsConfigurator(int i) {}
}
