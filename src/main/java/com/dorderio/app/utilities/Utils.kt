package com.dorderio.app.utilities

import com.dorderio.app.Dorderio
import io.sentry.IScope

/** The scope of the crash reports, set when Sentry asks: it names the signed-in user. */
fun onSentryCallback(scope: IScope) = Dorderio.onEvent(scope)
