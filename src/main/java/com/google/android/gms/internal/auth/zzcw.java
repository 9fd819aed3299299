/*
 * A flag subtype that parses a string into a Boolean by fully matching it against two shared
 * patterns, and returns null when neither pattern fits.
 */
package com.google.android.gms.internal.auth;

import androidx.annotation.Nullable;

final class zzcw extends zzdc {
    public zzcw(zzcz source, String name, Boolean defaultValue, boolean hostSide) {
        super(source, name, defaultValue, true, null);
    }

    @Override
    @Nullable
    public final Object zza(Object obj) {
        // The TRUE pattern is tried first, so text matching both patterns yields TRUE; matches()
        // requires the whole string to fit, not just a prefix.
        if (zzcb.zzc.matcher((CharSequence) obj).matches()) {
            return Boolean.TRUE;
        }
        if (zzcb.zzd.matcher((CharSequence) obj).matches()) {
            return Boolean.FALSE;
        }
        return null;
    }
}
