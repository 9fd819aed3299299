package com.dorderio.app.activity.main

import android.content.DialogInterface
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * The listener for the *Auto-fix* button click.
 *
 * @param[autofixing] Set to true once the button is clicked.
 * @param[orderActivity] The [OrderPrintActivity] from which the listener is being passed over.
 * @param[unsupportedSelectedPages] Unsupported selected pages to be resolved for print.
 **/
internal class AutoFixClickListener(
    private val autofixing: Ref.BooleanRef,
    private val orderActivity: OrderPrintActivity,
    private val unsupportedSelectedPages: List<Int>,
) : Lambda<Unit>(1), (DialogInterface) -> Unit {
    override fun invoke(
        @Suppress("UNUSED_PARAMETER") dialog: DialogInterface,
    ) {
        // Set before fixPages, so the shared flag already reads true while the fix runs and after
        // the dialog closes.
        autofixing.element = true
        orderActivity.fixPages(unsupportedSelectedPages)
    }
}
