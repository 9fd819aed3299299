/*
 * A two-level lookup table: the outer map is keyed by a URI's string form, and each value is an
 * inner map from key to string.
 */
package com.google.android.gms.internal.auth;

import android.net.Uri;

import androidx.collection.SimpleArrayMap;

import androidx.annotation.Nullable;

public final class zzci {
    private final SimpleArrayMap zza;

    public zzci(SimpleArrayMap simpleArrayMap) {
        this.zza = simpleArrayMap;
    }

    @Nullable
    public final String zza(@Nullable Uri uri, @Nullable String str, @Nullable String str2, String str3) {
        SimpleArrayMap simpleArrayMap;
        if (uri != null) {
            String uri2 = uri.toString();
            simpleArrayMap = (SimpleArrayMap) this.zza.get(uri2);
        } else {
            simpleArrayMap = null;
        }
        if (simpleArrayMap == null) {
            return null;
        }
        return (String) simpleArrayMap.get("".concat(str3));
    }
}
