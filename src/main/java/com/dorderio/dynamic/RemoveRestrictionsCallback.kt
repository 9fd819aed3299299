/*
 * Runs once removing restrictions finishes: on success it shows an unlock toast and then applies
 * the requested redaction mode.
 */
package com.dorderio.dynamic

import com.dorderio.core.util.toast
import com.dorderio.pdf.R

class RemoveRestrictionsCallback(
    private val redaction: Boolean
): (PspdfCoordinator, Boolean) -> Unit {
    override fun invoke(p1: PspdfCoordinator, p2: Boolean) {
        onRestrictionsRemoved(p1, p2)
    }

    fun onRestrictionsRemoved(coordinator: PspdfCoordinator, success: Boolean) {
        // A failed removal shows no toast and leaves the redaction mode unchanged.
        if (success) {
            coordinator.activity.toast(R.string.pdf_unlocked)

            coordinator.setRedactionMode(redaction)
        }
    }
}
