/*
 * Helper that removes a preference whose key is built from a caller's builder plus a suffix.
 */
package com.dorderio.app.fragments;

import android.content.SharedPreferences;

import com.dorderio.core.base.DefaultPreferencesKtKt;

public final class PreferenceKeys {
    /**
     * The suffix is appended to the caller's builder, which stays changed. For a builder holding
     * "abc" and the suffix "_x", the key "abc_x" is removed.
     */
    public static void putPreference(StringBuilder builder, String suffix, SharedPreferences preferences) {
        builder.append(suffix);
        DefaultPreferencesKtKt.removeKey(preferences, builder.toString());
    }
}
