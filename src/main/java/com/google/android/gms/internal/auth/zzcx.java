/*
 * A flag subtype that parses a stored string into a Double, returning null instead of throwing
 * when the text is malformed.
 */
package com.google.android.gms.internal.auth;

import androidx.annotation.Nullable;

final class zzcx extends zzdc {
    public zzcx(zzcz source, String name, Double defaultValue, boolean hostSide) {
        super(source, name, defaultValue, true, null);
    }

    @Override
    @Nullable
    public final Object zza(Object obj) {
        // For example, "1.5" gives 1.5 and "x" gives null; a non-String argument causes a
        // ClassCastException, which is not caught.
        try {
            return Double.parseDouble((String) obj);
        } catch (NumberFormatException unused) {
            return null;
        }
    }
}
