/*
 * Returns the ad SDK's shared static state to its starting point: the three Appodeal flags become
 * false, paired static references on Appodeal and six other classes become null, and an info line
 * is logged.
 */
package com.appodeal.ads;

import com.dorderio.core.util.ErrorReporterKt;

public final class AppodealTools {

    public static final AppodealTools INSTANCE = new AppodealTools();

    public final void destroy() {
        Appodeal.b = false;
        Appodeal.c = false;
        Appodeal.d = false;
        Appodeal.e = null;
        Appodeal.f = null;
        z.l = null;
        z.m = null;
        ar.g = null;
        ar.h = null;
        ah.a = null;
        ah.b = null;
        bi.a = null;
        bi.b = null;
        bo.e = null;
        bo.f = null;
        Native.i = null;
        Native.j = null;
        ErrorReporterKt.info("Destroy Appodeal instance");
    }
}
