/*
 * Clears the error on each TextView passed in, using clearError.
 */
package com.dorderio.core.util

import android.widget.TextView

object TextError {
    fun clearErrors(vararg texts: TextView) =
            texts.forEach { clearError(it) }
}
