/*
 * Callback that appends the cancelled SKU to the pending-cancellation set in default preferences,
 * rewriting the whole set, then finishes the activity; a repeated SKU changes nothing.
 */
package com.dorderio.app.activity

import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.base.getStringSet
import com.dorderio.core.base.putStringSet

internal class PendingCancellation(
    private val cancelledSku: String,
    private val activity : DowngradeActivity
) : () -> Unit {
    override fun invoke() {
        defaultPrefs().putStringSet("prefsKeyOrderIdsPendingCancellation",
            defaultPrefs().getStringSet("prefsKeyOrderIdsPendingCancellation") + cancelledSku)
        activity.finish()
    }
}
