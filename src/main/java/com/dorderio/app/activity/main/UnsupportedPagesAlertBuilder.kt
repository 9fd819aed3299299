package com.dorderio.app.activity.main

import androidx.appcompat.app.AlertDialog
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.core.base.formatString
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.closeButton
import com.dorderio.core.util.ignoreButton
import com.dorderio.pdf.R
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * The alert builder for the alert notifying about unsupported pages.
 *
 * @param[orderActivity] The [OrderPrintActivity] from which the listener is being passed over.
 * @param[autofixing] Set to true once auto-fix is chosen.
 * @param[unsupportedSelectedPages] Unsupported pages selected for print.
 **/
internal class UnsupportedPagesAlertBuilder(
    private val orderActivity: OrderPrintActivity,
    private val autofixing: Ref.BooleanRef,
    private val unsupportedSelectedPages: List<Int>,
) : Lambda<Unit>(1), (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alertCompat: AlertBuilder<out AlertDialog>) {
        // This is reported every time the alert is built, whichever branch follows.
        ErrorReporter.report(
            "Some selected pages are unsupported for printing because they are in px"
        )

        // The company flow offers contact instead of auto-fix, so autofixing is never set here and
        // stays false.
        if (isCompanyFlow) {
            alertCompat.ignoreButton(IgnoreClickListener)
            alertCompat.positiveButton(
                formatString(
                    R.string.contact_s,
                    Constants.supportContact
                ),
                ContactClickListener(orderActivity)
            )
        } else {
            // Only this branch can set autofixing, through the auto-fix button handing over the
            // selected unsupported pages.
            alertCompat.positiveButtonRes(
                R.string.auto_fix,
                AutoFixClickListener(
                    autofixing, orderActivity, unsupportedSelectedPages
                )
            )
            alertCompat.closeButton(CloseClickListener)
        }
    }
}
