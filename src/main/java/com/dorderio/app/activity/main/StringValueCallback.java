package com.dorderio.app.activity.main;

import android.webkit.ValueCallback;

/**
 * Callback that ignores the value it receives.
 */
public final class StringValueCallback implements ValueCallback {
    public StringValueCallback() {}

    @Override
    public final void onReceiveValue(Object value) {
    }

    /**
     * The int argument is ignored. This behaves the same as the no-argument constructor.
     */
    public StringValueCallback(int i) {}
}
