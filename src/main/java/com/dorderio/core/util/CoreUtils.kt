/*
 * Gives Java callers static entry points to Kotlin extension helpers and ErrorReporter; each
 * method only forwards its call.
 */
package com.dorderio.core.util

/** The checks and log helpers, called by class name. */
object CoreUtils {
    /**
     * A null string is never a URL; any other goes to isHttpUrl.
     */
    @JvmStatic fun isUrl(s: String?): Boolean = s != null && s.isHttpUrl()
    @JvmStatic fun logDebug(message: String?) = ErrorReporter.logDebug(message)
    @JvmStatic fun logWarning(t: Throwable) = ErrorReporter.logWarning(t)
    @JvmStatic fun reportError(t: Throwable) = ErrorReporter.reportError(t)
    @JvmStatic fun isAlive(fragment: androidx.fragment.app.Fragment?): Boolean = fragment.isAlive()
    @JvmStatic fun setTint(color: Int, view: android.widget.ImageView) = view.setImageTint(color)
}
