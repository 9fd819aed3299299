/*
 * Opens conversion data through the view's context, and is skipped when context is null.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.utilities.openConversionData

internal suspend fun View.loadPdf(conversionDataUrl: String) {
    context?.openConversionData(conversionDataUrl)
}
