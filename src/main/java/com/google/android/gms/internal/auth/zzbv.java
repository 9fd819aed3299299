/*
 * A result object carrying either a status or a header string; each constructor fills one field
 * from its argument and gives the other a fixed value, and the getters only read them back.
 */
package com.google.android.gms.internal.auth;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.proxy.ProxyApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;

public final class zzbv implements ProxyApi.SpatulaHeaderResult {
    private final Status zza;
    private final String zzb;

    /**
     * Status path: the header gets a fixed non-null string, so getSpatulaHeader never returns
     * null; a null status is rejected by the precondition check.
     */
    public zzbv(@NonNull Status status) {
        this.zza = Preconditions.checkNotNull(status);
        this.zzb = "";
    }

    /**
     * Success path: the status is always RESULT_SUCCESS, and a null header is rejected by the
     * precondition check.
     */
    public zzbv(@NonNull String spatulaHeader) {
        this.zzb = Preconditions.checkNotNull(spatulaHeader);
        this.zza = Status.RESULT_SUCCESS;
    }

    @Override
    public final String getSpatulaHeader() {
        return this.zzb;
    }

    @Override
    public final Status getStatus() {
        return this.zza;
    }
}
