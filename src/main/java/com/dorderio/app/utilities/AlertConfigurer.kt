/*
 * Adds a neutral double-check button and a positive contact-us button to an alert, and both clicks
 * do nothing more.
 */
package com.dorderio.app.utilities

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.pdf.R

internal val AlertConfigurer: (AlertBuilder<out AlertDialog>) -> Unit = {
    it.neutralButton(R.string.double_check, DoubleCheckClick)
    it.positiveButton(R.string.contact_us, ContactUsClick)
}
