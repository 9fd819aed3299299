/*
 * A supplier that always returns the same object it was given at construction, with value-based
 * equality, hashing and string form.
 */
package com.google.android.gms.internal.auth;

import javax.annotation.CheckForNull;

import java.io.Serializable;
import java.util.Arrays;

final class zzdn implements Serializable, zzdj {
    final Object zza;

    public zzdn(Object obj) {
        this.zza = obj;
    }

    @Override
    public final boolean equals(@CheckForNull Object obj) {
        if (obj instanceof zzdn) {
            Object obj2 = this.zza;
            Object obj3 = ((zzdn) obj).zza;
            // A null-safe comparison: two holders of null are equal, and so are holders of the
            // same or equal objects.
            if (obj2 == obj3 || (obj2 != null && obj2.equals(obj3))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Object zza() {
        return this.zza;
    }

    @Override
    public final int hashCode() {
        // Hashes a one-element array, so a null value gives 31*1+0=31 instead of throwing.
        return Arrays.hashCode(new Object[]{this.zza});
    }

    @Override
    public final String toString() {
        // String.valueOf keeps a null value printable as "null".
        String obj = String.valueOf(this.zza);
        return "Suppliers.ofInstance(" + obj + ")";
    }
}
