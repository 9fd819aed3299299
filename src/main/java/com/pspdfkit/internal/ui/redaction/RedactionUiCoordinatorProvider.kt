/*
 * Creates a redaction UI coordinator bound to the given activity coordinator, or returns null when
 * either constructor flag is false.
 */
package com.pspdfkit.internal.ui.redaction

import com.pspdfkit.internal.ui.PdfActivityUserInterfaceCoordinator

class RedactionUiCoordinatorProvider(private val isRedactionUiEnabled: Boolean,
                                     private val hasRedactionLicenseFeature: Boolean) {
    fun createCoordinator(pdfActivityUserInterfaceCoordinator: PdfActivityUserInterfaceCoordinator): RedactionUiCoordinator? {
        // Both flags must be true, so callers have to handle a null coordinator.
        return if (isRedactionUiEnabled && hasRedactionLicenseFeature) {
            RedactionUiCoordinatorImpl(pdfActivityUserInterfaceCoordinator)
        } else {
            null
        }
    }
}
