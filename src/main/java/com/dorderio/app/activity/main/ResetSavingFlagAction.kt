/*
 * An action that clears the activity's savingPage flag when invoked.
 */
package com.dorderio.app.activity.main

internal class ResetSavingFlagAction(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        activity.savingPage = false
    }
}
