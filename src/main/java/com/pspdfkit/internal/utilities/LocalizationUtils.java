/*
 * Static helpers that resolve string and plural resources through the listener held by
 * LocalizationListenerProvider.INSTANCE. Each lookup passes the context's current primary locale
 * and an optional view. Other helpers format the current date and time using the device's date and
 * time settings, and read the application's label. Plural lookups also write a verbose log line
 * that names the resource entry, the quantity and the result.
 */
package com.pspdfkit.internal.utilities;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import com.pspdfkit.internal.utilities.logging.LogFormatter;
import com.pspdfkit.utils.PdfLog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class LocalizationUtils {
    private static final String ELLIPSIS_STRING = "…";
    private static final String LOG_TAG = "PSPDF.LocalizationUtils";

    @NonNull
    public static CharSequence getApplicationName(@NonNull Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    @NonNull
    public static Locale getLocale(@NonNull Context context) {
        // From API 24 the configuration holds a locale list, and its first entry is the primary
        // locale. Older versions only expose the single locale field.
        return Build.VERSION.SDK_INT >= 24 ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale;
    }

    @NonNull
    public static String getLocalizedDate(@NonNull Context context) {
        return DateFormat.getDateFormat(context).format(Calendar.getInstance().getTime());
    }

    @NonNull
    public static String getLocalizedDateTime(@NonNull Context context) {
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        // Both the date and the time are formatted from one Date, so the two halves always
        // describe the same moment.
        Date time = Calendar.getInstance().getTime();
        return String.format("%s, %s", dateFormat.format(time), timeFormat.format(time));
    }

    @NonNull
    public static String getLocalizedTime(@NonNull Context context) {
        return DateFormat.getTimeFormat(context).format(Calendar.getInstance().getTime());
    }

    @NonNull
    public static String getQuantityString(@NonNull Context context, @PluralsRes int resId, @Nullable View view, int quantity, Object... formatArgs) {
        String localizedQuantityString = LocalizationListenerProvider.INSTANCE.getLocalizationListener()
                .getLocalizedQuantityString(context, resId, getLocale(context), view, quantity, formatArgs);
        // The message is built inside a lambda, so the resource-name lookup and formatting are
        // only done when PdfLog evaluates it.
        PdfLog.v(LOG_TAG, () -> logQuantityString(context, resId, quantity, localizedQuantityString, view));
        return localizedQuantityString;
    }

    @NonNull
    public static String getString(@NonNull Context context, @StringRes int resId) {
        // The cast to View selects the three-argument overload over the varargs one, so no format
        // arguments are passed.
        return getString(context, resId, (View) null);
    }

    public static String getStringWithEllipsis(@NonNull Context context, @StringRes int resId) {
        // The ellipsis character is appended after localization and is not itself localized. For
        // example, a resource that resolves to "Save" becomes "Save…".
        return getString(context, resId).concat(ELLIPSIS_STRING);
    }

    private static String logLocalizedStringAlt(Context context, int resId, String localized, View view) throws Exception {
        return LogFormatter.format("Localize [%s] to [%s] / [%s].", context.getResources().getResourceEntryName(resId), localized, view);
    }

    public static String getStringWithEllipsis(@NonNull Context context, @StringRes int resId, Object... formatArgs) {
        // Passing a null view explicitly routes to the format-argument overload of getString
        // before the ellipsis is appended.
        return getString(context, resId, (View) null, formatArgs).concat(ELLIPSIS_STRING);
    }

    @NonNull
    public static String getString(@NonNull Context context, @StringRes int resId, @Nullable View view) {
        return LocalizationListenerProvider.INSTANCE.getLocalizationListener()
                .getLocalizedString(context, resId, getLocale(context), view);
    }

    @NonNull
    public static String getString(@NonNull Context context, @StringRes int resId, @Nullable View view, Object... formatArgs) {
        return LocalizationListenerProvider.INSTANCE.getLocalizationListener()
                .getLocalizedString(context, resId, getLocale(context), view, formatArgs);
    }

    private static String logLocalizedString(Context context, int resId, String localized, View view) throws Exception {
        return LogFormatter.format("Localize [%s] to [%s] / [%s].", context.getResources().getResourceEntryName(resId), localized, view);
    }

    private static String logQuantityString(Context context, int resId, int quantity, String localized, View view) throws Exception {
        // Logs the resource entry name rather than the numeric ID, so the line can be read without
        // a resource table.
        return LogFormatter.format("Localize qty [%s][%d] to [%s] / [%s].", context.getResources().getResourceEntryName(resId), Integer.valueOf(quantity), localized, view);
    }

}
