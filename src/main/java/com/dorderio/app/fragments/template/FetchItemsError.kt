/*
 * Builds a two-line error text, a fixed brand-kit failure line plus a connectivity-dependent hint,
 * and shows it in the error color.
 */
package com.dorderio.app.fragments.template

import com.dorderio.core.base.colorOf
import com.dorderio.core.base.stringResource
import com.dorderio.core.util.isOnline
import com.dorderio.pdf.R

suspend fun GeneratedTemplates.fetchItemsError() {
    val s = buildString {
        append(stringResource(R.string.could_not_access_your_brand_kit))
        append('\n')

        // The hint is picked from connectivity at the moment the message is built.
        append(stringResource(if (isOnline(activity)) R.string.please_try_again_soon else R.string.please_check_your_connection))
    }

    showMessage(message = s, color = colorOf(R.color.error))
}
