/*
 * Lazily computes a value from a delegate on the first zza call, then returns the cached value on
 * every later call, using double-checked locking on a volatile flag.
 */
package com.google.android.gms.internal.auth;

import javax.annotation.CheckForNull;

import java.io.Serializable;

final class zzdk implements Serializable, zzdj {
    final zzdj zza;
    /**
     * Both cache fields are transient, so a deserialized copy starts uncomputed and calls the
     * delegate again.
     */
    @CheckForNull
    transient Object zzc;
    transient volatile boolean zzb;

    public zzdk(zzdj delegate) {
        this.zza = delegate;
    }

    @Override
    public final Object zza() {
        // Fast path: once the volatile flag reads true, the value written before it is visible
        // without taking the lock.
        if (!this.zzb) {
            synchronized (this) {
                // Checked again under the lock, so threads racing on the first call run the
                // delegate only once.
                if (!this.zzb) {
                    // If the delegate throws, the flag stays false and the next call tries again.
                    Object obj = this.zza.zza();
                    // The value is stored before the flag is set; the other order could let
                    // another thread see the flag and read a stale null.
                    this.zzc = obj;
                    this.zzb = true;
                    return obj;
                }
            }
        }
        return this.zzc;
    }

    @Override
    public final String toString() {
        Object str;
        // Shows the cached result once it exists and otherwise the delegate, and never triggers
        // the computation itself.
        if (this.zzb) {
            String valueOf = String.valueOf(this.zzc);
            str = "<supplier that returned " + valueOf + ">";
        } else {
            str = this.zza;
        }
        return "Suppliers.memoize(" + str.toString() + ")";
    }
}
