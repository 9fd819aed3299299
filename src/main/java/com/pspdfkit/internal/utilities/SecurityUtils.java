package com.pspdfkit.internal.utilities;

import android.os.Build;

import com.pspdfkit.utils.PdfLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Helpers for addressing CVE vulnerabilities in Android.
 */
public class SecurityUtils {

    /** Tag used for logging. */
    private static final String LOG_TAG = "PSPDF.SecurityUtils";

    /**
     * <p>To check if device has the Stagefright-related patches, i.e. a security patch level of
     * 2016-02-01 or later.</p>
     *
     * <p>Note that the fact that device has latest patches does not mean that it also has latest
     * WebView vendor patches.</p>
     */
    public static boolean isDeviceStagefrightPatched() {
        // Build.VERSION.SECURITY_PATCH exists only from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The security patch level is only available from Marshmallow on.
            return false;
        }
        final String securityPatch = Build.VERSION.SECURITY_PATCH;
        final String accepted = "2016-02-01";
        return isFirstDateComingAfterSecondDate(securityPatch, accepted);
    }

    /** Returns true if first date comes after second date or both are the same. */
    public static boolean isFirstDateComingAfterSecondDate(final String firstDate, final String secondDate) {
        // The yyyy-MM-dd pattern matches SECURITY_PATCH strings. Dates are parsed in the default
        // time zone.
        final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar first = new GregorianCalendar();
        // If the first date cannot be parsed, it does not count as coming after the second date.
        // If the second date cannot be parsed, its calendar keeps the current time and compares as now.
        try {
            first.setTime(sdf.parse(firstDate));
        } catch (ParseException e) {
            PdfLog.e(LOG_TAG, e, "Unable to parse date: " + firstDate);
            return false;
        }

        final Calendar second = new GregorianCalendar();
        try {
            second.setTime(sdf.parse(secondDate));
        } catch (ParseException e) {
            PdfLog.e(LOG_TAG, e, "Unable to parse date: " + secondDate);
        }
        // Both calendars hold parsed midnights, so this is an inclusive "on or after" test.
        return first.after(second) || first.equals(second);
    }
}
