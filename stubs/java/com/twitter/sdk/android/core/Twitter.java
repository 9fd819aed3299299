// Plain stand-in for Twitter Kit's entry point (com.twitter.sdk.android.core.Twitter): it keeps the
// application context it was initialized with and talks to no service.
package com.twitter.sdk.android.core;

import android.content.Context;

public final class Twitter {
    private static volatile Twitter instance;
    private final Context context;

    private Twitter(Context context) {
        this.context = context;
    }

    public static void initialize(Context context) {
        instance = new Twitter(context.getApplicationContext());
    }

    /** The initialized kit; fails before {@link #initialize}. */
    public static Twitter getInstance() {
        if (instance == null) throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
