/*
 * Turns an Activity callback into a startImport call that uses the four values captured at
 * construction.
 */
package com.dorderio.app.utilities

import android.app.Activity
import com.dorderio.app.model.Project
import com.dorderio.core.util.toolbarActivity

class ImportPdfActivityAction(
    private val project: Project,
    private val withProgressShown: Boolean,
    private val skipImportConfirmation: Boolean,
    private val skipConnectionChecks: Boolean
) : (Activity) -> Unit {
    override fun invoke(it: Activity) {
        // If toolbarActivity yields null for this activity, the safe call skips the import.
        it.toolbarActivity?.startImport(project, withProgressShown, skipImportConfirmation, skipConnectionChecks)
    }
}
