package com.dorderio.app.utilities;

import io.sentry.r3_2;

public final class SentryEventCallback implements r3_2 {
  public SentryEventCallback() {}

  @Override // io.sentry.r3_2
  public final void a(io.sentry.a1_2 event) {
    UtilsKt.onSentryCallback(event);
  }

  /**
   * The int argument is ignored, and the result is the same as the no-arg callback.
   */
  public SentryEventCallback(int i) {}
}
