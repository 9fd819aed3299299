/*
 * Supplies a DateTimeKeyListener that also accepts '.', ',' and the locale's decimal separator,
 * while dropping the 'a', 'm' and 'p' keys. Instances are cached per locale in the companion under
 * a lock. forTextView takes the locale from the view's first IME hint locale on API 26 and up, and
 * otherwise uses null.
 */
package com.dorderio.app.utilities

import android.os.Build
import android.text.method.DateTimeKeyListener
import android.widget.TextView
import androidx.annotation.GuardedBy
import androidx.annotation.RequiresApi
import com.dorderio.core.base.decimalFormatSymbols
import java.text.DecimalFormatSymbols
import java.util.Locale

class DateTimeMillisecondsKeyListener : DateTimeKeyListener {
    companion object {
        private val lock = Any()

        @GuardedBy("lock")
        private val instanceCache: MutableMap<Locale?, DateTimeKeyListener> =
            mutableMapOf()

        /**
         * Below API 26 the hint locales are not read and the null entry is used; a missing or
         * empty hint list also maps to null.
         */
        fun forTextView(textView: TextView): DateTimeKeyListener =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                forLocale(null)
            } else {
                forLocale(
                    textView.imeHintLocales?.let { locales ->
                        if (!locales.isEmpty) locales.get(0) else null
                    }
                )
            }

        fun forLocale(locale: Locale?): DateTimeKeyListener = synchronized(lock) {
            // getOrPut builds one listener per key, null included, and later calls with the same
            // key return that shared instance.
            instanceCache.getOrPut(locale) {
                // Below API 26 a non-null key still gets a listener built with the no-argument
                // constructor, using the default separator.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                    DateTimeMillisecondsKeyListener()
                else
                    DateTimeMillisecondsKeyListener(locale)
            }
        }
    }

    private val characters: CharArray

    private constructor() : super() {
        characters = charArrayOf('.', ',', decimalFormatSymbols().decimalSeparator)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private constructor(locale: Locale?) : super(locale) {
        // A null locale falls back to decimalFormatSymbols(), as the no-argument constructor does.
        characters = charArrayOf('.', ',', (if (locale != null) DecimalFormatSymbols.getInstance(locale) else decimalFormatSymbols()).decimalSeparator)
    }

    /**
     * The extra characters are appended without removing duplicates. Sequence.minus drops only the
     * first occurrence of each letter.
     */
    override fun getAcceptedChars(): CharArray =
        super.getAcceptedChars().asSequence().plus(characters.asSequence())
            .minus('a') // AM
            .minus('m') // AM/PM
            .minus('p') // AM/PM
            .toList()
            .toTypedArray()
            .toCharArray()
}
