// Stand-in for the PDF SDK's shrunk default of PdfLog.Logger.isLogged (k_2.a): every line is logged.
package com.pspdfkit.utils;

public final class k_2 {
    private k_2() {}

    public static boolean a(PdfLog.Logger logger, int priority, String tag) { return true; }
}
