/*
 * Puts data on the system clipboard and can show a toast from a string resource for success or
 * failure. setClipboardText wraps non-empty text in a plain-text ClipData and passes it to
 * setClipboardData. Both paths therefore share the same service lookup, error handling and toast
 * rules.
 */
package com.pspdfkit.internal.utilities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.pspdfkit.utils.PdfLog

object ClipboardUtils {

    private const val LOG_TAG = "PSPDF.ClipboardUtils"

    /**
     * Sets a [ClipData] as the clipboard content.
     *
     * @return `true` on success, `false` on error.
     */
    @JvmStatic
    @JvmOverloads
    public fun setClipboardData(
        data: ClipData,
        context: Context? = null,
        successToast: Int = 0,
        failToast: Int = 0,
        toastDuration: Int = Toast.LENGTH_SHORT
    ): Boolean {
        // The service is looked up through the application context when no context is passed. If
        // no clipboard service is found, the call returns false and shows no toast.
        val clipboard = ContextCompat.getSystemService(
            context ?: ApplicationContextProvider.applicationContext,
            ClipboardManager::class.java
        ) ?: return false

        var success = false
        // Any throwable from setPrimaryClip is logged and turned into a false result instead of
        // being thrown.
        try {
            clipboard.setPrimaryClip(data)
            success = true
        } catch (e: Throwable) {
            PdfLog.w(LOG_TAG, e, "Error on setPrimaryClip")
        }

        // Do not try to display a toast on unsafe threads
        if (context != null && Looper.myLooper() == Looper.getMainLooper()) {
            // A resource id of 0 or less means no toast for that outcome. For example, a success
            // with successToast 0 shows nothing. No toast is shown without a caller context, even
            // though the clipboard itself falls back to the application context.
            val message = when {
                success && successToast > 0 -> context.getString(successToast)
                !success && failToast > 0 -> context.getString(failToast)
                else -> null
            }
            if (message != null) {
                Toast.makeText(context, message, toastDuration).show()
            }
        }

        return success
    }

    /**
     * Convenience method for using [ClipboardUtils.setClipboardData] with
     * a single text value.
     */
    @JvmStatic
    @JvmOverloads
    public fun setClipboardText(
        text: CharSequence?,
        label: CharSequence? = "",
        context: Context? = null,
        successToast: Int = 0,
        failToast: Int = 0,
        toastDuration: Int = Toast.LENGTH_SHORT
    ): Boolean = text?.takeIf { it.isNotEmpty() }?.let {
        // Reached only for non-empty text. Null or empty text never touches the clipboard and
        // returns false.
        val newData = ClipData.newPlainText(label, it)
        setClipboardData(newData, context, successToast, failToast, toastDuration)
    } ?: false
}
