/*
 * An immutable pair of an Android Context and an optional zzdj, with the equality, hashing and
 * string form of a value type built from both fields.
 */
package com.google.android.gms.internal.auth;

import android.content.Context;

import androidx.annotation.Nullable;

final class zzcd extends zzda {
    private final Context zza;
    private final zzdj zzb;

    public zzcd(Context context, @Nullable zzdj hermeticFileOverrides) {
        this.zza = context;
        this.zzb = hermeticFileOverrides;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Accepts any zzda, not just this class, and reads the other side through the abstract
        // accessors, so another subclass holding equal values compares equal.
        if (obj instanceof zzda) {
            zzda flagsContextBase = (zzda) obj;
            // The second value may be null and then matches only null; the context is dereferenced
            // directly, so it must not be null.
            if (this.zza.equals(flagsContextBase.zza()) && (this.zzb == null ? flagsContextBase.zzb() == null : this.zzb.equals(flagsContextBase.zzb()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the context hash with the second hash using a fixed multiplier; a null second
        // value contributes 0, which keeps this consistent with equals.
        return ((this.zza.hashCode() ^ 1000003) * 1000003) ^ (this.zzb == null ? 0 : this.zzb.hashCode());
    }

    @Override
    public final String toString() {
        String obj = this.zza.toString();
        String valueOf = String.valueOf(this.zzb);
        return "FlagsContext{context=" + obj + ", hermeticFileOverrides=" + valueOf + "}";
    }

    @Override
    public final Context zza() {
        return this.zza;
    }

    @Override
    @Nullable
    public final zzdj zzb() {
        return this.zzb;
    }
}
