/*
 * Sends a cmdPdfConvertSuccess event that carries the given conversion status.
 */
package com.dorderio.app.network

import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Event

fun onCompletedPdfSuccess(fileStatus: ConversionStatus) {
    Event("cmdPdfConvertSuccess", fileStatus).send()
}
