/*
 * Sentry scope callback that passes each IScope it receives straight to UtilsKt.onSentryCallback.
 */
package com.dorderio.app.utilities;

import io.sentry.IScope;
import io.sentry.ScopeCallback;

public final class SentryEventCallback implements ScopeCallback {
  public SentryEventCallback() {}

  @Override
  public final void run(IScope event) {
    UtilsKt.onSentryCallback(event);
  }

  public SentryEventCallback(int i) {}
}
