/*
 * Reports whether the editor is alive and attached; on repeated calls while a shared flag is set,
 * it shows a progress dialog.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.core.util.isAlive
import com.dorderio.core.util.isAttached
import com.dorderio.core.util.uiDispatcher
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext

private suspend fun VideoParts.isHeavyProcessing(it: String, heavyProcessing: Ref.BooleanRef): Boolean = isAlive() && isAttached().let {
    if (it) {
        if (!heavyProcessing.element) {
            heavyProcessing.element = true
            // With no progress dialog, nothing clears the flag.
            progressDialog?.setOnDismissListener { heavyProcessing.element = false }
        } else {
            // Shows the dialog on the UI dispatcher.
            withContext(uiDispatcher()) {
                showProgress(R.string.this_may_take_a_while, R.string.processing)
            }
        }
    }

    it
}
