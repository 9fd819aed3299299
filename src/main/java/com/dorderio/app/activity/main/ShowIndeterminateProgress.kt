/*
 * Switches the activity's progress dialog to indeterminate mode when invoked.
 */
package com.dorderio.app.activity.main

class ShowIndeterminateProgress(
    private val activity: StickerViewEditorActivity
) : () -> Unit {
    override fun invoke() {
        (activity.progressDialog().setIndeterminate(true))
    }
}
