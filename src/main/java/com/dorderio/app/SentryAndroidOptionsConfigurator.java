/*
 * Sentry options callback that passes the SentryAndroidOptions to Dorderio.configure; the int
 * constructor ignores its argument and behaves like the no-argument one.
 */
package com.dorderio.app;

import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.Sentry;

public final class SentryAndroidOptionsConfigurator implements Sentry.OptionsConfiguration<SentryAndroidOptions> {
    public SentryAndroidOptionsConfigurator() {}

    @Override
    public final void configure(SentryAndroidOptions options) {
        Dorderio.configure(options);
    }

    public SentryAndroidOptionsConfigurator(int i) {}
}
