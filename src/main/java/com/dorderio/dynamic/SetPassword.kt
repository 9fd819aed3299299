/*
 * Save-options callback that applies the password fixed at construction on every call.
 */
package com.dorderio.dynamic

import com.pspdfkit.document.DocumentSaveOptions

class SetPassword(private val newPassword: String) : (DocumentSaveOptions) -> Unit {
    override fun invoke(options: DocumentSaveOptions) {
        options.setPassword(newPassword)
    }
}
