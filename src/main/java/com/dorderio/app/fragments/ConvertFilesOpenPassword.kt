/*
 * Opens PdfPasswordActivity for a conversion item, passing the item under "item" and the
 * FileAction's ordinal under "index". The ordinal depends on declaration order, so reordering
 * FileAction constants changes what the receiver reads.
 */
package com.dorderio.app.fragments

import android.app.Activity
import com.dorderio.app.activity.PdfPasswordActivity
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.FileAction
import com.dorderio.core.util.newIntentForClass

class ConvertFilesOpenPassword(private val status: ConversionStatus, private val action: FileAction) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        openPdfPasswordActivity(activity)
    }

    private fun openPdfPasswordActivity(activity: Activity) {
        activity.startActivity(
            activity.newIntentForClass<PdfPasswordActivity>("item" to status.item, "index" to action.ordinal)
        )
    }
}
