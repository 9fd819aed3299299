/*
 * Gives the options alert a Remove button that calls removeItem for this item, and a cancel button
 * that does nothing.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitItem
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.cancelButton
import com.dorderio.pdf.R

fun <T : BrandKitItem> BrandKitElements<T>.configureAlert(item: T, alertCompat: AlertBuilder<*>) {
    alertCompat.positiveButton(R.string.remove) { removeItem(item) }
    alertCompat.cancelButton { }
}
