package com.dorderio.app.utilities.test

import android.view.View
import java.util.concurrent.atomic.AtomicReference

/** Test hook: the list view of the last PDF action dialog shown, for UI tests to pick an action in. */
class PdfActions {
    val actionList = AtomicReference<View?>()
}

val pdfActions = PdfActions()
