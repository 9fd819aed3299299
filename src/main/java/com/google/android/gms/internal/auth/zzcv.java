/*
 * A flag subtype whose parser turns a stored string into a Long, giving null instead of throwing
 * when the text is not a valid whole number.
 */
package com.google.android.gms.internal.auth;

import androidx.annotation.Nullable;

final class zzcv extends zzdc {
    public zzcv(zzcz source, String name, Long defaultValue, boolean hostSide) {
        super(source, name, defaultValue, true, null);
    }

    @Override
    @Nullable
    public final Object zza(Object obj) {
        // For example, "42" gives 42L, while "4.2" or "abc" gives null; only NumberFormatException
        // is caught, so a non-String argument still throws.
        try {
            return Long.parseLong((String) obj);
        } catch (NumberFormatException unused) {
            return null;
        }
    }
}
