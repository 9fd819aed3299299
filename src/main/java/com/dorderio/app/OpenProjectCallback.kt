/*
 * Builds a Project from the stored path, preferences, file name and inaccessible external path,
 * and opens it as a PDF project with the intent action.
 */
package com.dorderio.app

import android.app.Activity
import android.content.SharedPreferences
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.openPdfProject
import java.io.File

class OpenProjectCallback(
    private val activity: FileConversionActivity,
    private val path: String,
    private val userPrefs: SharedPreferences,
    private val file: File,
    private val inaccessibleExternalPath: String,
    private val intentAction: String
) : (Activity) -> Unit {
    override fun invoke(it: Activity) {
        openProject(it)
    }

    private fun openProject(it: Activity) {
        // Goes through the stored activity; path fills both the first and fourth createFromFile
        // arguments.
        activity.openPdfProject(
            Project.createFromFile(path, userPrefs, file.name, path, inaccessibleExternalPath),
            intentAction,
            manual = true,
            manage = true
        )
    }
}
