/*
 * Supplies the permission set of the captured PDF document, reading it from the document on each
 * call.
 */
package com.dorderio.dynamic

import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.document.PdfDocument
import java.util.EnumSet

private class DocumentPermissionsProvider(
    private val document: PdfDocument
) : () -> EnumSet<DocumentPermissions> {
    override fun invoke() = document.permissions
}
