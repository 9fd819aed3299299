/*
 * Starts either ConvertToPdfService or PdfConvertService for a status item, chosen by the
 * conversionToPdf flag. The status's actionName is parsed into that service's enum, and its
 * ordinal is sent under "index", with the item under "item" and the data Uri set to null.
 */
package com.dorderio.app.fragments

import android.app.Activity
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.startServiceCompat

class ConvertFilesStartConversion(private val status: ConversionStatus, private val conversionToPdf: Boolean) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        startConversionService(activity)
    }
    private fun startConversionService(activity: Activity) {
        // A null actionName starts nothing. A name that is not a constant of the chosen enum makes
        // valueOf throw. This local shadows the field, so the item is read through this.status.
        val status = status.actionName ?: return

        if (conversionToPdf)
            startServiceCompat(activity, activity.newIntentForClass<ConvertToPdfService>("index" to ConvertToPdfService.Format.valueOf(status).ordinal, "item" to this.status.item).setData(null))
        else
            startServiceCompat(activity, activity.newIntentForClass<PdfConvertService>("index" to PdfConvertService.Action.valueOf(status).ordinal, "item" to this.status.item).setData(null))
    }
}
