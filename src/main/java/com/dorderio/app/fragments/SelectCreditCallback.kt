/*
 * Records the credit result: a null credit sets the shared error flag, then credit is marked
 * loaded and completion is rechecked.
 */
package com.dorderio.app.fragments

import kotlin.jvm.internal.Ref

internal class SelectCreditCallback(
        private val error: Ref.BooleanRef,
        private val creditLoaded: Ref.BooleanRef,
        private val checkCompletion: SelectCompletionCheck
) {

    fun onCreditLoaded(credit: Int?) {
        if (credit == null) error.element = true
        creditLoaded.element = true
        checkCompletion.checkCompletion()
    }
}
