/*
 * Records the expenses result: a failure sets the shared error flag, then expenses are marked
 * loaded and completion is rechecked.
 */
package com.dorderio.app.fragments

import kotlin.jvm.internal.Ref

internal class SelectExpensesCallback(
        private val error: Ref.BooleanRef,
        private val expensesLoaded: Ref.BooleanRef,
        private val checkCompletion: SelectCompletionCheck
) {

    fun onExpensesLoaded(success: Boolean) {
        if (!success) error.element = true
        expensesLoaded.element = true
        checkCompletion.checkCompletion()
    }
}
