/*
 * An abstract base exposing a Context and an optional zzdj; zzcd implements it, and its equals
 * method compares through these two accessors.
 */
package com.google.android.gms.internal.auth;

import android.content.Context;

import androidx.annotation.Nullable;

abstract class zzda {
    public zzda() {
    }

    public abstract Context zza();

    @Nullable
    public abstract zzdj zzb();
}
