/*
 * Save-options callback that sets the document password to null before saving.
 */
package com.dorderio.dynamic

import com.pspdfkit.document.DocumentSaveOptions

object ClearPassword : (DocumentSaveOptions) -> Unit {
    override fun invoke(options: DocumentSaveOptions) {
        options.setPassword(null)
    }
}
