/*
 * An optional-style wrapper that always holds a value: zzb always reports true, zza returns the
 * wrapped reference, and equality and hashing follow that reference.
 */
package com.google.android.gms.internal.auth;

import javax.annotation.CheckForNull;

final class zzdi extends zzdh {
    private final Object zza;

    public zzdi(Object reference) {
        this.zza = reference;
    }

    @Override
    public final boolean equals(@CheckForNull Object object) {
        // Only another zzdi can be equal; the wrapped reference is dereferenced here, so it must
        // be non-null.
        if (object instanceof zzdi) {
            return this.zza.equals(((zzdi) object).zza);
        }
        return false;
    }

    @Override
    public final Object zza() {
        return this.zza;
    }

    @Override
    public final int hashCode() {
        // Offsets the wrapped hash by a fixed constant; equal references still give equal hashes,
        // as equals requires.
        return this.zza.hashCode() + 1502476572;
    }

    @Override
    public final boolean zzb() {
        return true;
    }

    @Override
    public final String toString() {
        String obj = this.zza.toString();
        return "Optional.of(" + obj + ")";
    }
}
