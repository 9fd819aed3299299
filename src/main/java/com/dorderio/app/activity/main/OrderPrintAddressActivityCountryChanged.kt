/*
 * When a country is chosen, reloads its states, preselecting the stored state code only if saved
 * state exists, or otherwise hides the state field.
 */
package com.dorderio.app.activity.main

import android.view.View
import kotlin.jvm.functions.Function0

internal class OrderPrintAddressActivityCountryChanged(private val activity: OrderPrintAddressActivity, private val code: String) : Function0<Unit> {
    override fun invoke() {
        if (activity.hasStates())
            activity.loadStates(code, activity.hasSavedState().takeIf { it }?.let { activity.addressViewModel.selectedStateCode })
        else
            activity.setStateVisibility(View.GONE)
    }
}
