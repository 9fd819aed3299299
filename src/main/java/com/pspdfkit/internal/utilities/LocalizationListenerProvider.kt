package com.pspdfkit.internal.utilities

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.listeners.DefaultLocalizationListener
import com.pspdfkit.listeners.LocalizationListener

/**
 * Provides access to a [LocalizationListener], defaulting to a [DefaultLocalizationListener].
 */
@StabilityInferred(parameters = 0)
internal object LocalizationListenerProvider {
    private var localizationListener: LocalizationListener? = null

    /**
     * @return The set [LocalizationListener], or a [DefaultLocalizationListener] instance if none was set.
     */
    @Synchronized
    fun getLocalizationListener(): LocalizationListener {
        // The default is created once, on the first read with nothing set, and reused afterwards.
        if (localizationListener == null) {
            localizationListener = DefaultLocalizationListener()
        }
        return localizationListener!!
    }

    @Synchronized
    fun setLocalizationListener(localizationListener: LocalizationListener) {
        // This replaces whatever is held, including a default created earlier. The non-null
        // parameter means the holder cannot be cleared back to null.
        LocalizationListenerProvider.localizationListener = localizationListener
    }
}
